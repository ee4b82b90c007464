package com.bytedance.applog;

/**
 * Stand-in for Toutiao's AppLog logger hook (see AppLog).
 */
public interface ILogger {
    void log(String msg, Throwable throwable);
}
