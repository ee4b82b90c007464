/*
 * Immutable record for one data point; ApiClient.sdkDataUpload posts its four fields to /data as
 * strings.
 */
package jy.sdk.gamesdk.entity;

/**
 * 打点数据，如 (2, 1, msg, 包名) 初始化失败，(3, 10, "", 包名) 登录成功
 */
public class DataInfo {
    public final int type;
    public final int code;
    public final String msg;
    public final String packageName;

    public DataInfo(int type, int code, String msg, String packageName) {
        this.type = type;
        this.code = code;
        this.msg = msg;
        this.packageName = packageName;
    }
}
