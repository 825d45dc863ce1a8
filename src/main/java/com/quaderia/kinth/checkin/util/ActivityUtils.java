/*
 * Tracks activities that are not BaseActivity subclasses in a static list; finishAllActivity
 * finishes those and then asks MyApp to finish the BaseActivity screens it registered.
 */
package com.quaderia.kinth.checkin.util;

import android.app.Activity;

import com.quaderia.kinth.checkin.config.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录不继承 BaseActivity 的界面，退出时连同 BaseActivity 的界面一起关闭。
 */
public class ActivityUtils {

    private static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    //关闭所有的界面
    public static void finishAllActivity() {
        // Iterates a copy, so a removeActivity call during finish cannot change the list inside
        // the loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Cleared even if an activity never calls removeActivity, so no finished activity stays in
        // the list.
        activities.clear();
        MyApp.finishAllActivities();
    }
}
