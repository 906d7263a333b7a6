/*
 * Sends the login request and, on a reply with code 0, saves the returned tokens into the
 * "userInfo" preferences before handing the reply to a. OrderManager reads that saved value back
 * as the token for each of its requests, so until a login succeeds those requests carry an empty
 * token. Any other code shows the server's message in a long toast.
 */
package com.telvevex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.telvevex.AppUtils;
import com.telvevex.R;

import org.json.JSONException;
import org.json.JSONObject;
import com.androidquery.callback.AjaxStatus;

public class LoginManager extends com.ZalteZa.model.BaseModel {
    
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    
    public LoginManager(Context context) {
        super(context);

        prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }
    
    public void login(String user_name, String password){
        
        com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>() {
            @Override
            public void callback(String tag, JSONObject t,
                    AjaxStatus response) {
                // b sees every reply, including null ones, before the code check.
                LoginManager.this.b(tag, t, response);
                try {
                   Log.w("tree", "login");
                    if(t!=null){
                        int code = t.getInt("code");
                        if (code == 0) {
                            JSONObject data = t.optJSONObject("content");
                            // The reply's token is stored under the key "uid" and its stoken under
                            // "sid"; OrderManager sends the "uid" value as its token.
                            LoginManager.this.prefsEditor.putString("uid", data.getString("token"));
                            LoginManager.this.prefsEditor.putString("sid", data.getString("stoken"));
                            // commit writes synchronously, so the values are saved before a runs
                            // and before any later request reads them.
                            LoginManager.this.prefsEditor.commit();
                            
                            LoginManager.this.a(tag, t, response);
                        } else {
                            Toast.makeText(LoginManager.this.context, t.getString("message"), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_name", user_name);
            jsonObject.put("passwd", password);
            // Besides the credentials, the body carries a device id, a fixed platform value, the
            // result of cn.jpush.android.api.d.b(context) and an empty ext field.
            jsonObject.put("deviceid", AppUtils.getDeviceId());
            jsonObject.put("pingtai", "android");
            jsonObject.put("pushid", cn.jpush.android.api.d.b(context));
            jsonObject.put("ext", "");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        cb.url("c=app_user&m=login").type(JSONObject.class).params(buildParams("app_user", "login", jsonObject.toString()));
        com.ZalteZa.view.WaitDialog manager = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
        // The wait dialog is tied to this request through progress.
        query.progress(manager.dialog).send(cb);
    }
}
