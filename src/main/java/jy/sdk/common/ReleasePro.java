/*
 * A single mutable static switch, false unless code sets it at runtime.
 */
package jy.sdk.common;

/**
 * 发布配置：SHOW_LOG 打开各上报SDK的调试日志
 */
public class ReleasePro {
    public static boolean SHOW_LOG = false;
}
