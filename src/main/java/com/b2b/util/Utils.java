/*
 * Small static helpers for strings, number formatting, package lookups and phone number checks.
 */
package com.b2b.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class Utils {

    /** 字符串为null或"" */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** 保留两位小数 */
    public static String formatDouble2(double d) {
        // Locale.CHINA fixes '.' as the decimal separator whatever the device locale; 3.14159
        // becomes "3.14".
        return String.format(Locale.CHINA, "%.2f", d);
    }

    /** 是否安装了某个应用 */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws NameNotFoundException when no such package is installed.
            return false;
        }
    }

    /** 手机号格式校验 */
    public static boolean checkMobileNO(String mobile) {
        // The number needs eleven digits: a 1, a second digit from 3 to 9, then nine more.
        // "13812345678" passes, while "12812345678" fails on its second digit.
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    /** 当前应用版本名 */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
