package com.telvevex.shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for WeChat Pay's unified-order server (a billing service), on this machine only: checks a
 * unified order's signature with the merchant key, keeps the order unpaid and answers its prepay_id.
 */
public class WxPayServer {

    public static final String KEY = "YOUR_API_KEY";

    /** The orders it took, each the fields of the request plus prepay_id and trade_state. */
    public final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
    private HttpServer http;

    /** Starts on a free loopback port; returns the unified-order address. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/pay/unifiedorder", this::serve);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/pay/unifiedorder";
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new TreeMap<String, String>();
        Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(body);
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        String reply;
        if (!sign(fields).equals(fields.get("sign"))) {
            reply = "<xml><return_code>FAIL</return_code><return_msg>签名错误</return_msg></xml>";
        } else {
            String prepayId = "wx" + System.nanoTime();
            synchronized (orders) {
                fields.put("prepay_id", prepayId);
                fields.put("trade_state", "NOTPAY");
                orders.add(fields);
            }
            // This reply has no nonce_str or sign, unlike WeChat Pay's, which signs its answers.
            reply = "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><prepay_id>" + prepayId
                    + "</prepay_id><trade_type>APP</trade_type></xml>";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** WeChat's signature: the fields but sign, by name, as a=b&..&key=KEY, MD5 in capitals. */
    static String sign(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Empty field values are signed here too, unlike WeChat Pay, which leaves empty
            // parameters out.
            if (!field.getKey().equals("sign")) {
                text.append(field.getKey()).append('=').append(field.getValue()).append('&');
            }
        }
        text.append("key=").append(KEY);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
