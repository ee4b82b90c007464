/*
 * Shared static settings with no synchronisation. SdkApi.initSdk sends the tracker fields with
 * /init. querySum and the four fields below it are overwritten from each successful init answer,
 * becoming 0, false or "" when a key is absent.
 */
package jy.sdk.gamesdk.entity;

/**
 * 初始化信息：上报SDK的开关与参数由渠道填入，其余取自服务端的初始化应答
 */
public class InitInfo {
    public static boolean startToutiao;
    public static boolean startKuaiShou;
    public static boolean startReYun;

    public static String toutiaoAppName;
    public static String toutiaoChannel;
    public static String toutiaoAppId;

    public static String kuaiShouAppName;
    public static String kuaiShouChannel;
    public static String kuaiShouAppId;

    public static String reyunChannel;
    public static String reyunAppKey;

    //支付结果最多查询次数
    public static int querySum;
    //上报SDK是否使用账号作为用户标识
    public static boolean advUseAccountSwitch;
    //头条注册时是否使用账号作为用户标识
    public static boolean advTTRegUseAccountSwitch;
    //上报支付时是否使用 payTypeName
    public static boolean payTypeSwitch;
    public static String payTypeName;
}
