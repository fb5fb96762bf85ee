// Stand-in for the Sina Weibo SDK's Utility (com.sina.weibo.sdk.utils); not the real SDK.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    /** A new random id for each call. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
