/*
 * Keeps the logged-in user's token and store details in static fields shared by the whole process.
 * It also handles logout, both directly and when a server code means the login has expired, by
 * clearing those fields and the "USER" preferences and starting LoginActivity in a fresh task. It
 * implements press-twice-to-exit with a two-second window.
 */
package com.b2b.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.b2b.activity.login.LoginActivity;
import com.b2b.util.AppManager;

/**
 * 登录状态,数据全部静态保存
 */
public class LoginStatus {
    /** 登录已过期 */
    private static final int CODE_RELOGIN = 401;

    /**
     * The instance carries no state of its own; it only gives access to the non-static methods,
     * while all data lives in the static fields.
     */
    private static LoginStatus instance = new LoginStatus();

    private static String token;
    private static String phone;
    private static int user_id;
    private static String store_img;
    private static String store_name;
    private static String storeDomain;
    private static String preview;

    /**
     * Time of the last first press, in milliseconds. Zero means no pending press.
     */
    private static long exitTime;

    public static LoginStatus getInstance() {
        return instance;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        LoginStatus.token = token;
    }

    public static String getPhone() {
        return phone;
    }

    public static void setPhone(String phone) {
        LoginStatus.phone = phone;
    }

    public static int getUser_id() {
        return user_id;
    }

    public static void setUser_id(int user_id) {
        LoginStatus.user_id = user_id;
    }

    public static String getStore_img() {
        return store_img;
    }

    public static void setStore_img(String store_img) {
        LoginStatus.store_img = store_img;
    }

    public static String getStore_name() {
        return store_name;
    }

    public static void setStore_name(String store_name) {
        LoginStatus.store_name = store_name;
    }

    public static String getStoreDomain() {
        return storeDomain;
    }

    public static void setStoreDomain(String storeDomain) {
        LoginStatus.storeDomain = storeDomain;
    }

    public static String getPreview() {
        return preview;
    }

    public static void setPreview(String preview) {
        LoginStatus.preview = preview;
    }

    /**
     * 根据服务器返回的code判断是否需要重新登录
     */
    public boolean isNeedReLogin(int code, Activity activity) {
        // Only 401 logs out and returns true; every other code returns false and leaves the state
        // as it is.
        if (code == CODE_RELOGIN) {
            logOut(activity);
            return true;
        }
        return false;
    }

    /**
     * 退出登录:清除登录信息,回到登录界面
     */
    public void logOut(Activity activity) {
        token = null;
        phone = null;
        user_id = 0;
        store_img = null;
        store_name = null;
        storeDomain = null;
        preview = null;
        SharedPreferences sp = activity.getSharedPreferences("USER", Context.MODE_PRIVATE);
        // commit writes the cleared preferences synchronously, so saved login data is gone before
        // LoginActivity starts.
        sp.edit().clear().commit();
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK clears the whole back stack, so the back button cannot return
        // to logged-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 再按一次退出程序
     */
    public void toastPlayForExit(Activity activity) {
        // Example: the first press at 10000 ms (exitTime 0) shows the toast and records 10000. A
        // press at 11500 ms is 1500 ms later, which is within 2000 ms, so the app exits. A press
        // at 12500 ms instead would restart the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Reset so that the next launch in the same process starts with a fresh window.
            exitTime = 0;
            AppManager.getAppManager().finishAllActivity();
            activity.finish();
        }
    }
}
