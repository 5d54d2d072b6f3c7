/*
 * Performs synchronous HTTP on the calling thread. post sends a URL-encoded UTF-8 form and wraps
 * the outcome in a RequestResult code; submitPostData reduces that to the body or an empty string;
 * getHTTPImage fetches and decodes a picture. No state is shared between calls.
 */
package com.evvavik.net;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP helpers; call them off the main thread.
 */
public class NetworkUtil {

    /**
     * Posts params as a UTF-8 form. Returns the body of an HTTP 200 reply, otherwise "" (which
     * callers' JSON parsing then rejects).
     */
    public static String submitPostData(String url, Map<String, String> params) {
        RequestResult result = post(url, params);
        // Codes 1002 and 1003 both become "", so callers cannot tell an HTTP error from an
        // exception here.
        return result.resultCode == 1001 ? result.resultMsg : "";
    }

    public static RequestResult post(String url, Map<String, String> params) {
        try {
            StringBuilder data = new StringBuilder();
            // Pairs are joined in the map's iteration order, e.g. {a: "x y", b: "1&2"} gives
            // a=x+y&b=1%262. A null key or value throws inside encode and ends up as 1003.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (data.length() > 0) data.append('&');
                data.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(data.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Any status other than 200, other 2xx codes included, counts as an error, and its
            // body is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return new RequestResult(1002, "http error " + code);
            }
            try (InputStream is = conn.getInputStream()) {
                return new RequestResult(1001, readAll(is));
            }
        } catch (Exception e) {
            // getMessage can be null, so resultMsg may be null for code 1003.
            return new RequestResult(1003, e.getMessage());
        }
    }

    /**
     * Downloads an image; null when the request or decoding fails.
     */
    public static BitmapDrawable getHTTPImage(String url, Resources resources) {
        try (InputStream is = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4096-byte chunks until read returns -1, then decodes the whole body as UTF-8
        // whatever charset the server declares.
        for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
