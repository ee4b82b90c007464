/*
 * Two static strings that ApiClient.commonHttp adds to every request as customChannel and
 * otherSubServerInfo. Both start as null, and a null value is left out of the form.
 */
package jy.sdk.common.utils.misc;

/**
 * 每个请求都带的公共参数
 */
public class INFChannel {
    private static String customChannel;
    private static String otherSubServerInfo;

    public static String getCustomChannel() {
        return customChannel;
    }

    public static void setCustomChannel(String customChannel) {
        INFChannel.customChannel = customChannel;
    }

    public static String getOtherSubServerInfo() {
        return otherSubServerInfo;
    }

    public static void setOtherSubServerInfo(String otherSubServerInfo) {
        INFChannel.otherSubServerInfo = otherSubServerInfo;
    }
}
