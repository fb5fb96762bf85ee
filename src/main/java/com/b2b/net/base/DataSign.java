/*
 * Computes a request signature. Every parameter except sign is sorted by name, the pairs are
 * joined as name=value with &, and the result is hashed with MD5 into lowercase hex.
 */
package com.b2b.net.base;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 请求参数签名:参数按名称排序(不含sign),拼成 k1=v1&k2=v2 后取 MD5(小写十六进制)
 */
public class DataSign {

    public static String makeSign(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        // Natural String order is case-sensitive, so uppercase names sort before lowercase ones.
        // Example: {b=2, a=1, sign=x} yields "a=1&b=2".
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if ("sign".equals(key)) {
                continue;
            }
            String value = params.get(key);
            if (sb.length() > 0) {
                sb.append("&");
            }
            // A null value becomes empty, so null and "" produce the same signature. Values are
            // not URL-encoded here.
            sb.append(key).append("=").append(value == null ? "" : value);
        }
        // An empty map, or one holding only sign, hashes the empty string.
        return md5(sb.toString());
    }

    private static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking turns the signed byte into 0..255, so each byte gives two hex digits.
                // Example: byte -1 becomes 255 and prints "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and UTF-8, so these branches only rethrow as
            // unchecked exceptions.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
