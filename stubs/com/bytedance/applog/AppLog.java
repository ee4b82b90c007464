package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Toutiao's AppLog tracker, not the real SDK: init gives the device its ids, and each
 * call logs itself under "AppLog" (and to the configured logger), so a run shows what was reported.
 */
public class AppLog {
    private static final Map<String, String> ids = new HashMap<>();
    private static InitConfig config;
    private static String userUniqueId;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        for (String name : new String[]{"ssid", "did", "iid", "clientUdid", "openUdid", "udid", "userId"}) {
            ids.put(name, UUID.randomUUID().toString());
        }
        log("init " + initConfig.appId + " " + initConfig.channel + " " + ids);
    }

    private static void log(String msg) {
        Log.i("AppLog", msg);
        if (config != null && config.logger != null) {
            config.logger.log(msg, null);
        }
    }

    public static String getSsid() {
        return ids.get("ssid");
    }

    public static String getDid() {
        return ids.get("did");
    }

    public static String getIid() {
        return ids.get("iid");
    }

    public static String getClientUdid() {
        return ids.get("clientUdid");
    }

    public static String getOpenUdid() {
        return ids.get("openUdid");
    }

    public static String getUdid() {
        return ids.get("udid");
    }

    public static String getUserID() {
        return ids.get("userId");
    }

    public static String getAid() {
        return config == null ? null : config.appId;
    }

    /**
     * No A/B experiments are assigned here: "" with A/B on, null with it off.
     */
    public static String getAbSdkVersion() {
        return config != null && config.abEnable ? "" : null;
    }

    public static String getUserUniqueID() {
        return userUniqueId;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        log("setUserUniqueID " + id);
    }

    public static void onEventV3(String event, JSONObject params) {
        log("onEventV3 " + event + " " + params);
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getSimpleName());
    }
}
