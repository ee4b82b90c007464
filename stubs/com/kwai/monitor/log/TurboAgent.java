/*
 * Each call only writes an Android log line; unlike Kuaishou's SDK, nothing is reported to a
 * server.
 */
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Kuaishou's tracker, not the real SDK: each call logs itself under "TurboAgent", so a
 * run shows what was reported.
 */
public class TurboAgent {
    private static void log(String msg) {
        Log.i("TurboAgent", msg);
    }

    public static void init(TurboConfig config) {
        log("init " + config.appId + " " + config.appName + " " + config.appChannel + " debug=" + config.enableDebug);
    }

    public static void onRegister() {
        log("onRegister");
    }

    public static void onGameCreateRole(String roleName) {
        log("onGameCreateRole " + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        log("onGameUpgradeRole " + level);
    }

    public static void onPay(double amount) {
        log("onPay " + amount);
    }

    public static void onOrderPayed(double amount) {
        log("onOrderPayed " + amount);
    }

    public static void onPageResume(Activity activity) {
        log("onPageResume " + activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        log("onPagePause " + activity.getClass().getSimpleName());
    }
}
