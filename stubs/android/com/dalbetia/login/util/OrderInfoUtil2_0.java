/*
 * Stand-in for the maker's sign-in SDK, which is not published: builds the Alipay order string
 * from the order's parameters, key=value pairs sorted by key and joined by "&", each value
 * URL-encoded in UTF-8.
 */
package com.dalbetia.login.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OrderInfoUtil2_0 {
    public static String buildOrderParam(Map<String, ?> map) {
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object value = map.get(key);
            sb.append(key).append('=').append(encode(value == null ? "" : String.valueOf(value)));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
