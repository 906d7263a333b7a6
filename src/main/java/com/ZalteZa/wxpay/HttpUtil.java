package com.ZalteZa.wxpay;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a request body to a URL and gives back the reply's bytes (null when the post fails).
 */
public class HttpUtil {

    public static byte[] httpPost(String url, String entity) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // 10 seconds to connect and 10 seconds per read; after that the call returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            OutputStream out = connection.getOutputStream();
            // The body was turned into ISO8859-1 text by its builder; this gives back its bytes.
            out.write(entity.getBytes("ISO8859-1"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream; the loop also stops on 0.
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            Log.e("HttpUtil", "httpPost failed: " + e);
            return null;
        }
    }
}
