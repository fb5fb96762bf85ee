/*
 * Tracks open activities in one static stack behind a singleton. Screens register and deregister
 * themselves, and can be closed by class or all at once.
 */
package com.b2b.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈管理
 */
public class AppManager {
    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance = new AppManager();

    public static AppManager getAppManager() {
        return instance;
    }

    /** 界面入栈 */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** 界面出栈 */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /** 关闭某一类的所有界面 */
    public void finishActivity(Class<?> cls) {
        // The loop runs over a copy, so removing entries from activityStack inside it does not
        // break the iteration.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // Exact class match, so subclasses of cls are left open.
            if (activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    /** 关闭所有界面 */
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
        // Cleared after the loop, because finish() alone does not remove entries from this stack.
        activityStack.clear();
    }
}
