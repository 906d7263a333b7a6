package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's service factory (getUMSocialService): one controller per
 * descriptor, so a caller (or a test) asking again gets the controller that holds the last share.
 */
public class f {
    private static final Map<String, g> controllers = new HashMap<String, g>();

    public static synchronized g a(String descriptor) {
        g controller = controllers.get(descriptor);
        if (controller == null) {
            controller = new g();
            controllers.put(descriptor, controller);
        }
        return controller;
    }
}
