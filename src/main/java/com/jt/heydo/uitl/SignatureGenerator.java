/*
 * Signs API requests. generateSignature builds a text from the method, the path, the sorted
 * parameters and the timestamp, and md5 turns it into lowercase hex. generateUrl appends the
 * URL-encoded parameters, _t_ and that signature to a URL. The signed text holds the values
 * unencoded, while the query holds them encoded.
 */
package com.jt.heydo.uitl;

import com.jt.heydo.core.config.Const;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求签名: _s_ is the MD5 of "METHOD:/path:k1=v1&k2=v2:_t_", the parameters sorted by name, the
 * path taken from the URL without BASE_URL and without its query.
 */
public class SignatureGenerator {

    public static String generateSignature(String method, String url, HashMap<String, String> params, String timestamp) {
        // Every occurrence of BASE_URL is removed, not only a leading one, and a URL outside
        // BASE_URL keeps its scheme and host in the path.
        String path = url.replace(Const.FcUrls.BASE_URL, "");
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        List<String> keys = new ArrayList<String>(params.keySet());
        // Sorting makes the result independent of the map's order; keys compare as Java strings,
        // so uppercase names come before lowercase ones.
        Collections.sort(keys);
        StringBuilder joined = new StringBuilder();
        for (String key : keys) {
            if (joined.length() > 0) {
                joined.append('&');
            }
            // For example, {b=2, a=1} with GET, path user/info and time 99 signs
            // "GET:/user/info:a=1&b=2:99"; a null value appends the text null.
            joined.append(key).append('=').append(params.get(key));
        }
        return md5(method + ":/" + path + ":" + joined + ":" + timestamp);
    }

    /**
     * The base URL with the parameters, _t_ and _s_ (signed for GET) as its query.
     */
    public static String generateUrl(String baseUrl, HashMap<String, String> params, String timestamp) {
        StringBuilder url = new StringBuilder(baseUrl).append('?');
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append('&');
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // The signature is taken over baseUrl, so any query already in baseUrl is cut from the
        // signed path but still sent.
        return url.append("_t_=").append(timestamp)
                .append("&_s_=").append(generateSignature("GET", baseUrl, params, timestamp)).toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, so the result is
                // always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
