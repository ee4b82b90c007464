package com.bytedance.applog;

/**
 * Stand-in for Toutiao's AppLog settings (see AppLog).
 */
public class InitConfig {
    final String appId;
    final String channel;
    boolean abEnable;
    ILogger logger;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    /**
     * Ignored here, like setEnablePlay and setAutoStart, unlike the real SDK.
     */
    public void setUriConfig(int uriConfig) {
    }

    public void setEnablePlay(boolean enablePlay) {
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setAutoStart(boolean autoStart) {
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }
}
