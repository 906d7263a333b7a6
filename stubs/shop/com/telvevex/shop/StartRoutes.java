package com.telvevex.shop;

import org.json.JSONObject;

/**
 * The stand-in server's routes for the app's start: update check, home page, regions, categories.
 */
public class StartRoutes {

    public static void register(ShopServer server) throws Exception {
        server.route("app_push", "updateapp", request -> new JSONObject()
                .put("version", "1.0").put("type", request.body.optString("type")));
    }
}
