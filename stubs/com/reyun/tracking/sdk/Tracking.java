package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for Reyun's tracker, not the real SDK: init gives the device an id, and each call logs
 * itself under "Tracking", so a run shows what was reported.
 */
public class Tracking {
    private static String deviceId;

    private static void log(String msg) {
        Log.i("Tracking", msg);
    }

    public static void initWithKeyAndChannelId(Context context, InitParameters parameters) {
        deviceId = UUID.randomUUID().toString();
        log("init " + parameters.appKey + " " + parameters.channelId);
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setRegisterWithAccountID(String accountId) {
        log("setRegisterWithAccountID " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        log("setLoginSuccessBusiness " + accountId);
    }

    public static void setOrder(String orderId, String currency, float amount) {
        log("setOrder " + orderId + " " + currency + " " + amount);
    }

    public static void setPayment(String orderId, String payType, String currency, float amount) {
        log("setPayment " + orderId + " " + payType + " " + currency + " " + amount);
    }

    public static void setAppDuration(long duration) {
        log("setAppDuration " + duration);
    }

    public static void exitSdk() {
        log("exitSdk");
    }
}
