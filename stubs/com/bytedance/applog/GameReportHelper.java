/*
 * Packs each event's key/value pairs into a JSONObject and passes it to AppLog.onEventV3, which in
 * these stubs only logs it and reports nothing.
 */
package com.bytedance.applog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Toutiao's game events: each event goes to AppLog.onEventV3 with its parameters.
 */
public class GameReportHelper {
    private static void event(String name, Object... keyValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                params.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        AppLog.onEventV3(name, params);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        event("register", "method", method, "is_success", isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        event("log_in", "method", method, "is_success", isSuccess);
    }

    public static void onEventCreateGameRole(String roleId) {
        event("create_gamerole", "gamerole_id", roleId);
    }

    public static void onEventUpdateLevel(int level) {
        event("update_level", "level", level);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        event("purchase", "content_type", type, "content_name", name, "content_id", id, "content_num", num,
                "payment_channel", channel, "currency", currency, "is_success", isSuccess, "currency_amount", amount);
    }
}
