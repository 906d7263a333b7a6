/*
 * Sends the phone-based account requests: asking the server for an SMS code, and registering with
 * that code and a password. Each method puts its fields in a JSON object, wraps it with
 * buildParams under the app_user controller and sends it through the shared query with a wait
 * dialog as progress. Both callbacks follow one pattern: every reply is handed to the base model
 * first, a code of 0 forwards the reply onward, and any other code shows the server's message as a
 * long toast.
 */
package com.telvevex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.telvevex.R;
import com.telvevex.parser.AccountResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.androidquery.callback.AjaxStatus;

public class UserAccount extends com.ZalteZa.model.BaseModel {
    public ArrayList<Object> items = new ArrayList();
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public UserAccount(Context context) {
        super(context);
        // The file is shared with other classes that read "userInfo".
        this.prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
    }

    /**
     * resetPwd is sent unchanged in the reset field, so the caller picks its value.
     */
    public void requestSmsCode(String phoneNumber, int resetPwd) {
        com.ZalteZa.model.RequestCallback<JSONObject> h = new com.ZalteZa.model.RequestCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                UserAccount.this.b(url, jo, status);
                // A null reply gets no toast and is not forwarded.
                if (jo != null) {
                    try {
                        Log.w("tree", "get code " + jo);
                        // If code is nonzero and message is absent, getString throws and the catch
                        // returns without showing any toast.
                        if (jo.getInt("code") == 0) {
                            UserAccount.this.a(url, jo, status);
                            return;
                        } else {
                            Toast.makeText(UserAccount.this.context, jo.getString("message"), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (JSONException e) {
                        return;
                    }
                }
            }
        };
        JSONObject param = new JSONObject();
        try {
            param.put("mobile", phoneNumber);
            // The mobile number and reset flag are the only fields, and they are serialized into
            // one string for buildParams.
            param.put("reset", resetPwd);
            h.url("c=app_user&m=get_sms_code").type(JSONObject.class).params(buildParams("app_user", "get_sms_code", param.toString()));
            com.ZalteZa.view.WaitDialog pDialog = new com.ZalteZa.view.WaitDialog(this.context, this.context.getResources().getString(R.string.hold_on));
            this.query.progress(pDialog.dialog).send(h);
        } catch (JSONException e) {
            // If building the parameters fails, no request is sent, so no dialog appears and no
            // callback runs.
            e.printStackTrace();
        }
    }

    public void register(String phoneNumber, String password, String code) {
        com.ZalteZa.model.RequestCallback<JSONObject> h = new com.ZalteZa.model.RequestCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                UserAccount.this.b(url, jo, status);
                try {
                    AccountResponse response = new AccountResponse();
                    response.parseResult(jo);
                    // Unlike the SMS request, a JSONException here, such as one from a missing
                    // code field, is printed rather than silently dropped.
                    if (jo != null) {
                        Log.w("tree", "siginup " + jo);
                        if (jo.getInt("code") == 0) {
                            UserAccount.this.a(url, jo, status);
                        } else {
                            // A nonzero code shows the server's message as a toast and does not
                            // forward the reply.
                            Toast.makeText(UserAccount.this.context, jo.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        JSONObject param = new JSONObject();
        try {
            param.put("mobile", phoneNumber);
            param.put("user_pwd", password);
            // The SMS code goes in sms_code, next to the mobile number and password in user_pwd.
            param.put("sms_code", code);
            h.url("c=app_user&m=register_user").type(JSONObject.class).params(buildParams("app_user", "register_user", param.toString()));
            com.ZalteZa.view.WaitDialog pDialog = new com.ZalteZa.view.WaitDialog(this.context, this.context.getResources().getString(R.string.hold_on));
            this.query.progress(pDialog.dialog).send(h);
        } catch (JSONException e) {
            // As with the SMS request, a parameter error means nothing is sent.
            e.printStackTrace();
        }
    }
}
