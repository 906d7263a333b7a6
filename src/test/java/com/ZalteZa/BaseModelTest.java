/*
 * Checks how a base model handles replies, using HomeDataManager's checkUpdate against the test
 * server. Each manager records every status passed to b in raw. Its listener saves every JSON it
 * receives in dispatched and asserts the update URL. One test expects a code-0 reply to reach the
 * listener without a toast. The other expects a nonzero code to toast once and a failed connection
 * to reach neither the listener nor a second toast.
 */
package com.ZalteZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.ShopTestBase;
import com.telvevex.data.HomeDataManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The base model's rules, through HomeDataManager's update check. */
public class BaseModelTest extends ShopTestBase {

    private final List<JSONObject> dispatched = new ArrayList<JSONObject>();
    private final List<AjaxStatus> raw = new ArrayList<AjaxStatus>();

    private HomeDataManager manager() {
        // b is overridden only to record each status, then hands the reply on to the real b.
        HomeDataManager manager = new HomeDataManager(context()) {
            @Override
            public void b(String url, JSONObject json, AjaxStatus status) {
                raw.add(status);
                super.b(url, json, status);
            }
        };
        // The assertion makes any reply for another URL fail the test.
        manager.addResponseListener((ReplyListener) (url, json, status) -> {
            assertTrue(url, url.endsWith("c=app_push&m=updateapp"));
            dispatched.add(json);
        });
        return manager;
    }

    @Test
    public void codeZeroIsDispatchedToTheListeners() {
        manager().checkUpdate();
        waitFor(() -> !dispatched.isEmpty());
        // The version comes from the test server's default data, and no toast may appear.
        assertEquals("1.0", dispatched.get(0).optJSONObject("content").optString("version"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherCodesToastTheServersMessageAndAFailedReplyIsDropped() throws Exception {
        // With no versions stored, the server answers with a nonzero code. The model must toast
        // its message and not call the listener.
        server.store.put("app_versions", new JSONArray());
        manager().checkUpdate();
        waitFor(() -> raw.size() == 1);
        assertEquals("不支持的客户端类型", ShadowToast.getTextOfLatestToast());
        System.setProperty("server_url", "http://127.0.0.1:1/index.php?"); // nothing answers there
        manager().checkUpdate();
        waitFor(() -> raw.size() == 2);
        // Neither the failed request nor the earlier error reply may toast again or reach the
        // listener.
        assertTrue(raw.get(1).getCode() != 200);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(dispatched.isEmpty());
    }
}
