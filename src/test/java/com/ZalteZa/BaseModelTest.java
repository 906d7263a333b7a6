package com.ZalteZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ZalteZa.b.e;
import com.telvevex.ShopTestBase;
import com.telvevex.data.HomeDataManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class BaseModelTest extends ShopTestBase {

    @Test
    public void updateCheckReachesServerAndListener() {
        HomeDataManager manager = new HomeDataManager(context());
        final List<JSONObject> replies = new ArrayList<JSONObject>();
        manager.a((e) (url, json, status) -> {
            assertTrue(url, url.endsWith("c=app_push&m=updateapp"));
            replies.add(json);
        });
        manager.checkUpdate();
        waitFor(() -> !replies.isEmpty());
        assertEquals("android", replies.get(0).optJSONObject("content").optString("type"));
    }
}
