/*
 * Defines string key constants and a helper that updates the token held by the LoginStatus
 * singleton.
 */
package com.b2b.util;

import com.b2b.bean.LoginStatus;

public class TokenUtil {
    public static final String TOKEN = "TOKEN";// 保存token
    public static final String USER = "USER";// 保存用户名
    public static final String PASSWORD = "PASSWORD";// 保存密码
    public static final String NEW_VERSION = "NEW_VERSION";// 保存服务器版本
    public static final String IS_KEEP = "IS_KEEP";// 记住密码
    public static final String USER_NAME = "USER_NAME";// 保存用户在登陆时所填写的账户名
    public static final String USERID = "USERID";// 用户ID
    public static final String STRORENAME = "STRORENAME";// 店铺名
    public static final String STOREIMG = "STOREIMG";// 店铺logo

    /**
     * Replaces the stored token only when three things hold: the current token is not the empty
     * string, the new one is non-null, and the two differ. For example, old "a" and new "b" stores
     * "b", while an old token of "" leaves it unchanged. A null old token passes the first check,
     * because "".equals(null) is false.
     */
    public static void changeToken(String token) {
        String oldToken = LoginStatus.getInstance().getToken();
        if (!"".equals(oldToken)) {
            if (token != null) {
                if (!token.equals(oldToken)) {
                    LoginStatus.setToken(token);
                }
            }
        }
    }
}
