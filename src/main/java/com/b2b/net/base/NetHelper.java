/*
 * Builds a GET URL by appending each map entry as a query pair, in the map's iteration order.
 */
package com.b2b.net.base;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET 请求地址拼接
 */
public class NetHelper {

    /** 拼接成 url?k1=v1&k2=v2 */
    public static String setGetUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // '?' goes before the first pair and '&' before the rest, so url must not already
            // carry a query. An empty map returns url unchanged.
            sb.append(first ? "?" : "&");
            first = false;
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                // Only values are URL-encoded, and a space becomes "+". Example: {q="a b"} yields
                // url?q=a+b.
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return sb.toString();
    }
}
