/*
 * Server paths, plus a lookup of settings from the application's meta-data through
 * GameService.context. A URL is the JY_SERVER setting followed by a path.
 */
package jy.sdk.gamesdk.api;

import android.os.Bundle;

import jy.sdk.gamesdk.GameService;

public class ApiConstants {
    public static final String INIT = "/init";
    public static final String LOGIN = "/login";
    public static final String LOGOUT = "/logout";
    public static final String ROLE = "/role";
    public static final String DATA = "/data";
    public static final String ORDER = "/order";
    public static final String PAY = "/pay";
    public static final String PAY_QUERY = "/payQuery";
    public static final String CHANNEL = "/channel";

    /**
     * 游戏 application 的 meta-data：JY_APPID、JY_CHANNEL、JY_SUBCHANNEL、JY_SERVER（SDK 服务端地址）
     */
    public static String getSetting(String name) {
        // GameService.context must already be set. With no meta-data or no such key the result is
        // "", so getUrl then returns just the path, e.g. "/init".
        Bundle metaData = GameService.context.getApplicationInfo().metaData;
        Object value = metaData == null ? null : metaData.get(name);
        // String.valueOf makes non-string values usable, e.g. an int 1 becomes "1".
        return value == null ? "" : String.valueOf(value);
    }

    public static String getUrl(String path) {
        return getSetting("JY_SERVER") + path;
    }

    public static String getChannelByOtherPlatformUrl() {
        return getUrl(CHANNEL);
    }
}
