package com.telvevex.shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

/**
 * The stand-in server's routes for accounts: sign in, SMS codes (kept in the store under
 * "sms_codes", mobile -> code, instead of being sent), sign up, password reset, the profile, the
 * avatar upload, the withdrawal bank account, and the region lists of the region picker.
 */
public class AccountRoutes {

    /** Profile keys that edit_user_detail may change. */
    private static final String[] PROFILE_KEYS = {"email", "real_name", "username", "birthday_year",
            "birthday_month", "birthday_day", "sex", "province_code", "city_code", "district_code", "address",
            "marital_status", "monthly_income", "cid", "education", "industry_info", "user_avatar"};

    /** Profile keys that an unset value leaves null. */
    private static final java.util.List<String> NULLABLE = java.util.Arrays.asList("email", "birthday_year",
            "birthday_month", "birthday_day", "cid");

    private static final Random RANDOM = new Random();

    public static void register(ShopServer s) throws Exception {
        s.seed("/shop-account.json");

        s.route("app_user", "login", request -> {
            JSONObject user = userByName(s, request.body.optString("user_name"));
            if (user == null || !user.optString("passwd").equals(request.body.optString("passwd"))) {
                throw new ShopServer.Refused("用户名或密码错误");
            }
            user.put("deviceid", request.body.optString("deviceid"));
            return new JSONObject().put("token", s.openSession(user.getString("id")))
                    .put("stoken", UUID.randomUUID().toString().replace("-", ""));
        });

        s.route("app_user", "get_sms_code", request -> {
            String mobile = request.body.optString("mobile");
            if (!mobile.matches("1\\d{10}")) {
                throw new ShopServer.Refused("手机号码不合法");
            }
            boolean known = userByName(s, mobile) != null;
            if (request.body.optInt("reset") == 0 && known) {
                throw new ShopServer.Refused("该手机号已注册");
            }
            if (request.body.optInt("reset") != 0 && !known) {
                throw new ShopServer.Refused("该手机号未注册");
            }
            s.store.getJSONObject("sms_codes").put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
            return null;
        });

        s.route("app_user", "register_user", request -> {
            String mobile = request.body.optString("mobile");
            checkSmsCode(s, mobile, request.body.optString("sms_code"));
            if (userByName(s, mobile) != null) {
                throw new ShopServer.Refused("该手机号已注册");
            }
            if (request.body.optString("user_pwd").length() < 6) {
                throw new ShopServer.Refused("密码不能少于6位长度");
            }
            JSONArray users = s.store.getJSONArray("users");
            users.put(new JSONObject().put("id", String.valueOf(users.length() + 1)).put("user_name", mobile)
                    .put("mobile", mobile).put("passwd", request.body.optString("user_pwd")).put("points", 0)
                    .put("balance", "0.00").put("user_rank", 1).put("invoice_switch", 0));
            s.store.getJSONObject("sms_codes").remove(mobile);
            return null;
        });

        s.route("app_user", "reset_pwd_finish", request -> {
            String mobile = request.body.optString("mobile");
            checkSmsCode(s, mobile, request.body.optString("sms_code"));
            JSONObject user = userByName(s, mobile);
            if (user == null) {
                throw new ShopServer.Refused("该手机号未注册");
            }
            String password = request.body.optString("user_pwd");
            if (password.length() < 6) {
                throw new ShopServer.Refused("密码不能少于6位长度");
            }
            if (!password.equals(request.body.optString("user_pwd_reput"))) {
                throw new ShopServer.Refused("两次输入的密码不一致");
            }
            user.put("passwd", password);
            s.store.getJSONObject("sms_codes").remove(mobile);
            return null;
        });

        s.route("app_user", "get_user_info", request -> {
            JSONObject user = s.user(request);
            if (user == null) {
                // The app parses the profile before it checks the code: send its skeleton.
                throw new ShopServer.Refused("请先登录", profile(s, new JSONObject()));
            }
            return profile(s, user);
        });

        s.route("app_user", "edit_user_detail", request -> {
            JSONObject user = s.signedIn(request);
            JSONObject body = request.body;
            if (body.optInt("type") == 3) {
                checkSmsCode(s, user.optString("mobile"), body.optString("sms_code"));
                String password = body.optString("withdraw_passwd");
                if (password.isEmpty() || !md5(password).equals(body.optString("withdraw_passwds"))) {
                    throw new ShopServer.Refused("提现密码校验失败");
                }
                for (String key : new String[] {"bank_user_name", "shop_bank", "bank_no", "withdraw_passwd"}) {
                    if (body.optString(key).isEmpty()) {
                        throw new ShopServer.Refused("请填写完整的提现账户");
                    }
                    user.put(key, body.getString(key));
                }
                s.store.getJSONObject("sms_codes").remove(user.optString("mobile"));
                return null;
            }
            for (String key : PROFILE_KEYS) {
                if (body.has(key)) {
                    user.put(key, body.get(key));
                }
            }
            return null;
        });

        s.route("app_user", "upload", request -> {
            JSONObject user = s.signedIn(request);
            if (request.file == null || request.file.length == 0) {
                throw new ShopServer.Refused("请选择图片");
            }
            JSONObject uploads = s.store.getJSONObject("uploads");
            String path = "upload/" + user.getString("id") + "_" + (uploads.length() + 1) + ".jpg";
            uploads.put(path, Base64.getEncoder().encodeToString(request.file));
            return new JSONObject().put("path", path);
        });

        s.route("app_index", "get_region_list", request -> {
            int type = request.body.optInt("type", 1);
            JSONArray provinces = s.store.getJSONArray("region_tree");
            if (type == 1) {
                return names(provinces, "province_id");
            }
            String parentId = request.body.optString("parent_id");
            for (int i = 0; i < provinces.length(); i++) {
                JSONArray cities = provinces.getJSONObject(i).getJSONArray("cities");
                if (type == 2 && provinces.getJSONObject(i).optString("province_id").equals(parentId)) {
                    return names(cities, "city_id");
                }
                JSONObject city = ShopServer.find(cities, "city_id", parentId);
                if (type == 3 && city != null) {
                    return names(city.getJSONArray("districts"), "district_id");
                }
            }
            throw new ShopServer.Refused("地区不存在");
        });
    }

    /** The user whose user name or mobile is this, or null. */
    static JSONObject userByName(ShopServer s, String name) throws JSONException {
        JSONArray users = s.store.getJSONArray("users");
        JSONObject user = ShopServer.find(users, "user_name", name);
        return user != null || name.isEmpty() ? user : ShopServer.find(users, "mobile", name);
    }

    private static void checkSmsCode(ShopServer s, String mobile, String code) throws JSONException {
        String issued = s.store.getJSONObject("sms_codes").optString(mobile, null);
        if (issued == null || !issued.equals(code)) {
            throw new ShopServer.Refused("验证码错误");
        }
    }

    /** The user as get_user_info sends it (no passwords), with points, grade and region names. */
    private static JSONObject profile(ShopServer s, JSONObject user) throws JSONException {
        JSONObject p = new JSONObject();
        for (String key : PROFILE_KEYS) {
            // Unset values the app tests against "null" go as JSON null, the others as "".
            p.put(key, user.has(key) ? user.get(key) : NULLABLE.contains(key) ? JSONObject.NULL : "");
        }
        p.put("user_id", user.opt("id")).put("mobile", user.optString("mobile")).put("growth", user.optString("growth", "0"))
                .put("invoice_switch", user.optInt("invoice_switch")).put("comment_switch_flag", 1);
        for (String key : new String[] {"bank_user_name", "shop_bank", "bank_no"}) {
            p.put(key, user.has(key) ? user.get(key) : JSONObject.NULL);
        }
        p.put("score", new JSONArray().put(new JSONObject().put("score", String.valueOf(user.optInt("points"))))
                .put(new JSONObject().put("score", JSONObject.NULL)));
        JSONObject grade = ShopServer.find(s.store.getJSONArray("grades"), "rank", user.optInt("user_rank", 1));
        p.put("grade", new JSONObject().put("grade_name", grade == null ? "" : grade.optString("grade_name"))
                .put("reduce", grade == null ? "1" : grade.optString("reduce")));
        JSONArray provinces = s.store.getJSONArray("region_tree");
        JSONObject province = ShopServer.find(provinces, "province_id", user.optInt("province_code"));
        JSONObject city = province == null ? null
                : ShopServer.find(province.getJSONArray("cities"), "city_id", user.optInt("city_code"));
        JSONObject district = city == null ? null
                : ShopServer.find(city.getJSONArray("districts"), "district_id", user.optInt("district_code"));
        p.put("province_name", province == null ? "" : province.getString("name"))
                .put("city_name", city == null ? "" : city.getString("name"))
                .put("district_name", district == null ? "" : district.getString("name"));
        return p;
    }

    private static JSONArray names(JSONArray regions, String idKey) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < regions.length(); i++) {
            JSONObject region = regions.getJSONObject(i);
            out.put(new JSONObject().put(idKey, region.getInt(idKey)).put("name", region.getString("name")));
        }
        return out;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
