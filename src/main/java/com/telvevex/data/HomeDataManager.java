/*
 * Keeps the home screen's slide and promoted-goods lists, fills them from a cached JSON file as
 * soon as it is constructed, and sends the update-check and home-page requests. Both requests use
 * the same callback pattern: b gets every reply first, then a reply whose code is 0 is passed to
 * a, while any other code shows the server's message in a toast. parseHomeData turns a JSON string
 * into list contents, and loadCache feeds it the first line of the cache file. The constructor
 * must assign cachePath before it calls loadCache, because loadCache builds its path from that
 * field.
 */
package com.telvevex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.telvevex.R;
import com.telvevex.object.GoodsGroup;
import com.telvevex.object.GoodsItem;
import com.telvevex.object.HomeData;
import com.telvevex.object.Slide;
import com.telvevex.parser.HomeDataResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.androidquery.callback.AjaxStatus;

public class HomeDataManager extends com.ZalteZa.model.BaseModel {
    
    /**
     * Cleared and refilled in place by parseHomeData only when parsed data holds a non-empty
     * promoted-goods list; otherwise the earlier contents stay.
     */
    public ArrayList<GoodsItem> goodsList = new ArrayList<GoodsItem>();
    public ArrayList<GoodsGroup> adList = new ArrayList<GoodsGroup>();
    /**
     * Follows the same rule as goodsList: an empty or missing slide list in new data leaves the
     * previous slides in place.
     */
    public ArrayList<Slide> slideList = new ArrayList<Slide>();
    
    private PrintStream logStream = null;
    
    public String cachePath;
    
    /**
     * Initialised after super(context) returns, so it reads the context held by the base class;
     * loadCache uses it as one directory level under cachePath.
     */
    String packageName = context.getPackageName();
    
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    
    public HomeDataManager(Context context) {
        super(context);

        // Opens the same private "userInfo" preferences file that LoginManager writes the login
        // token into.
        prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        
        // Must be set before loadCache on the next line; if it were still null, string
        // concatenation would make the cache path begin with the text "null".
        cachePath = context.getCacheDir() + "/ECMobile/cache";
        loadCache();
    }
    
    public void checkUpdate(){
        
        com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>() {
            @Override
            public void callback(String tag, JSONObject t,
                    AjaxStatus response) {
                // b receives the reply before any check, so it also sees null replies and replies
                // with a non-zero code.
                HomeDataManager.this.b(tag, t, response);
                try {
                   Log.w("tree", "autoUpdate "+t);
                    // A null reply skips both branches, so neither a nor a toast is reached.
                    if(t!=null){
                        int code = t.getInt("code");
                        if (code == 0) {
                            HomeDataManager.this.a(tag, t, response);
                        } else {
                            // The duration argument 1 is the value of Toast.LENGTH_LONG.
                            Toast.makeText(HomeDataManager.this.context, t.getString("message"), 1)
                                    .show();
                        }
                    }
                } catch (JSONException e) {
                }
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "android");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // buildParams gets the same controller and method names that appear in the URL query, plus
        // the JSON body as a string.
        cb.url("c=app_push&m=updateapp").type(JSONObject.class).params(buildParams("app_push", "updateapp", jsonObject.toString()));
        query.send(cb);
    }
    
    public void loadHomePage(int cityId, int provinceId){
        
        com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>() {
            @Override
            public void callback(String tag, JSONObject t,
                    AjaxStatus response) {
                HomeDataManager.this.b(tag, t, response);
                try {
                   Log.w("tree", "getHomePage "+t);
                    if(t!=null){
                        int code = t.getInt("code");
                        if (code == 0) {
                            HomeDataManager.this.a(tag, t, response);
                        } else {
                            Toast.makeText(HomeDataManager.this.context, t.getString("message"), 1)
                                    .show();
                        }
                    }
                } catch (JSONException e) {
                }
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            // A cityId of 0 leaves city_id out of the body: (0, 11) sends only province_id 11,
            // while (5, 11) sends both fields.
            if (cityId != 0) {
                jsonObject.put("city_id", cityId);
            }
            jsonObject.put("province_id", provinceId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        cb.url("c=app_index&m=customer_index_page_app").type(JSONObject.class).params(buildParams("app_index", "customer_index_page_app", jsonObject.toString()));
        com.ZalteZa.view.WaitDialog manager = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
        // The wait dialog is attached through progress so it is tied to this request; checkUpdate
        // sends without one.
        query.progress(manager.dialog).send(cb);
    }

    //解析首页json数据
    public void parseHomeData(String data) {
        // Null input does nothing; malformed JSON or any other exception is caught and printed,
        // leaving every list untouched.
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                final HomeDataResponse response = new HomeDataResponse();
                response.parseResult(jsonObject);
                
                // Only a parsed status with succeed equal to 1 lets the lists change.
                if (response.status.succeed == 1) {
                    final HomeData homeData = response.data;
                    if (homeData != null) {
                        final ArrayList<Slide> td = homeData.players;
                        if (td != null && td.size() > 0) {
                            slideList.clear();
                            slideList.addAll(td);
                        }
                        final ArrayList<GoodsItem> gs = homeData.promoteGoods;
                        if (gs != null && gs.size() > 0) {
                            goodsList.clear();
                            goodsList.addAll(gs);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void loadCache(){
        // The package name is appended under the cache path, e.g.
        // <cache>/ECMobile/cache/com.telvevex/homeData.dat.
        String path = cachePath + "/" + packageName + "/homeData.dat";
        File file = new File(path);
        if (file.exists()) {
            // try-with-resources closes the reader chain even when reading throws.
            try (InputStream is = new FileInputStream(file);
                    InputStreamReader isr = new InputStreamReader(is,
                        "UTF-8");
                    BufferedReader br = new BufferedReader(isr)) {

                // Only the first line is read, so any JSON after a line break is ignored; an empty
                // file yields null, which parseHomeData ignores.
                String line = br.readLine();
                
                parseHomeData(line);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
