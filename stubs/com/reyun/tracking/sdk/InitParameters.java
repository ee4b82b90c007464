package com.reyun.tracking.sdk;

/**
 * Stand-in for Reyun's init parameters (see Tracking).
 */
public class InitParameters {
    public String appKey;
    public String channelId;
}
