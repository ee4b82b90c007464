/*
 * Adapts one game channel to the AbsChannelSdk base class and forwards init, login, logout, role
 * data, payment, exit and lifecycle calls to SdkApi. It also mirrors selected events to up to
 * three attribution reporters: AppLog/GameReportHelper, TurboAgent and Tracking.
 * onCreate(Application) must run first, because it scans the installed APK for marker entries
 * under META-INF to decide which reporters are on and to read their parameters. initChannel then
 * may ask for READ_PHONE_STATE and runs initJYSDK once, which fetches the device OAID, starts the
 * enabled reporters, publishes their settings through InitInfo and INFChannel, and finally
 * initializes SdkApi. A pending payment is polled through mHandler until it reaches a final status
 * or the InitInfo.querySum limit.
 */
package jy.sdk.channel.jy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jy.sdk.common.ReleasePro;
import jy.sdk.common.abs.AbsChannelSdk;
import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.abs.innercallbacks.IinitListener;
import jy.sdk.common.abs.innercallbacks.IloginStateListener;
import jy.sdk.common.abs.innercallbacks.IpayListener;
import jy.sdk.common.components.IwelcomeActivityProxy;
import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.PermissionUtils;
import jy.sdk.common.utils.misc.PhoneInfo;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.ISdkApi;
import jy.sdk.gamesdk.SdkApi;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.shell.callback.IActivityCallback;
import jy.sdk.shell.callback.IApplication;
import jy.sdk.shell.callback.ICommonCallBack;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

import org.json.JSONObject;

/**
 * Instance fields hold each reporter's on/off flag and parameters, filled by the checkIsOpen
 * methods. The static oaid fields are shared by all instances and are written by the MiitHelper
 * callback and the setIsSupportOaid methods.
 */
public class Jy extends AbsChannelSdk implements IActivityCallback, // 生命周期接口
        IApplication, IwelcomeActivityProxy {
    /**
     * Marks a delayed payment-status query in mHandler; the first post from onPayQuery and every
     * retry use it.
     */
    private static final int QUERY = 0x111;
    /**
     * Set once when the class is loaded, so onDestroy reports the time since class loading rather
     * than since any particular activity started.
     */
    private static long startTime = System.currentTimeMillis();

    //管理开启了那些SDK上报接口
    /**
     * 默认不开启
     */
    boolean startToutiao = false;
    /**
     * Filled from the second, third and fourth "_"-separated parts of the jytoutiao marker entry;
     * they stay null while no valid marker is found.
     */
    private String toutiaoAppName;
    private String toutiaoChannel;
    private String toutiaoAppId;
    //头条是否已经初始化过
    boolean isInitToutiao = false;
    //是否调用过更新转换头条分包渠道号接口
    boolean setToutiaoChannelInfo = false;

    //管理快手参数状态
    boolean startKuaiShou = false;
    /**
     * Filled the same way from the jykuaishou marker; used by initKuaiShou and copied into
     * InitInfo.
     */
    private String kuaiShouAppName;
    private String kuaiShouChannel;
    private String kuaiShouAppId;
    //快手是否已经初始化过
    boolean isInitKuaiShou = false;


    //管理热云参数状态
    boolean startReYun = false;
    /**
     * Both values are marker entry names with their prefix removed; see checkIsOpenReYun for the
     * derivation and the default channel.
     */
    private String reyunAppKey;
    private String reyunChannel;
    //热云是否已经初始化过
    boolean isInitReYun = false;

    /**
     * Accumulates reporter settings and, when startToutiao is on, the AppLog identifiers.
     * setTTOtherInfo must add its keys before setOtherChannelInfoJsonObject serializes the object
     * into INFChannel, or the identifiers are not published.
     */
    private JSONObject otherChannelInfoJsonObject = new JSONObject();

    /**
     * Stored by onCreate(Application) and used by initReYun, so onCreate must run before initJYSDK
     * whenever startReYun is on.
     */
    private Application mApplication;
    /**
     * Request code handed to PermissionUtils. onRequestPermissionsResult does not compare it, so
     * any permission result leads to initJYSDK.
     */
    private int permissionCode = 0x7B;
    /**
     * Guards initJYSDK so that the already-granted path and the permission-callback path cannot
     * both run initialization.
     */
    private boolean isInitJYSDK = false;
    private boolean isCertInit = false;
    /**
     * Written by appIdsUpdater when the device identifier arrives. It is null until then and
     * static, so every Jy instance shares it.
     */
    private static String oaid;
    /**
     * Zero until setIsSupportOaid(boolean, int) stores a value; getRealOaid reads it only for
     * logging.
     */
    private static int errorCode;
    /**
     * Starts true, so getRealOaid returns oaid unless a caller has explicitly reported no support.
     */
    private static boolean isSupportOaid = true;

    /**
     * Built in initChannel and handed to SdkApi.initSdk by initJYSDK; it wraps the base class
     * listener so that a failure is also uploaded.
     */
    private ISdkApi.IJyInitListener iJyInitListener;


    /**
     * These getters only delegate to the base class; getChannelByTouTiao reads them to fill its
     * request body.
     */
    @Override
    public String getJy_channelId() {
        return super.getJy_channelId();
    }

    @Override
    public String getJy_AppId() {
        return super.getJy_AppId();
    }

    @Override
    public String getJy_subChannelId() {
        return super.getJy_subChannelId();
    }

    /**
     * On Android 6.0 and later the READ_PHONE_STATE check picks the path. If the permission is
     * already granted, initJYSDK runs now. If a request was started, the method returns and leaves
     * initJYSDK to onRequestPermissionsResult. If no request could be started, initJYSDK runs
     * anyway. Below 6.0 it initializes directly.
     */
    @Override
    protected void initChannel(Activity activity, IinitListener initListener) {
        Log.i(TAG, "SDK版本：" + getChannelVersion() + "，内部版本：3.1.2.0.1");
        iJyInitListener = new ISdkApi.IJyInitListener() {
            @Override
            public void initSuc(Map<String, String> map) {
                Log.i(TAG, "初始化成功");
                initListener.initSuc(map);
            }

            @Override
            public void initFailed(String msg) {
                Log.w(TAG, "初始化失败");
                initListener.initFailed(msg);
                // The caller learns of the failure first; the message is then uploaded through
                // ApiClient.sdkDataUpload together with the activity's package name.
                ApiClient.getInstance().sdkDataUpload(activity.getApplicationContext(), new DataInfo(2, 1, msg, activity.getPackageName()));
            }

        };
        // 初始化接口支持android 6.0 权限验证,自动请求READ_PHONE_STATE权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "已经获得READ_PHONE_STATE成功");
                initJYSDK(activity);
            } else if (PermissionUtils.requestPermissions(activity, permissions, permissionCode)) {//请求手机的权限
                Log.i(TAG, "申请READ_PHONE_STATE成功，不确定结果，等待权限回调通知");
                // Returning here is what defers initialization; on this path only
                // onRequestPermissionsResult starts the SDK.
                return;
            } else {
                Log.w(TAG, "申请READ_PHONE_STATE失败，不确定结果");
                initJYSDK(activity);
            }
        } else {
            initJYSDK(activity);
        }
    }

    /**
     * Runs at most once per instance, and the order matters. The device identifier lookup starts
     * first, then AppLog, whose identifiers must exist before setTTOtherInfo reads them.
     * TurboAgent and Tracking follow, then the settings are published. SdkApi.initSdk comes last,
     * after INFChannel and PhoneInfo hold their values.
     */
    private void initJYSDK(Activity activity) {
        if (isInitJYSDK) {
            Log.i(TAG, "已经初始化过一次，不再进行");
        } else {
            Log.i(TAG, "开始进行初始化");
            // Set before any work, so a second call returns early even when the identifier setup
            // below throws.
            isInitJYSDK = true;
            // Any exception in the identifier library setup is logged and swallowed, so
            // initialization continues with oaid left null.
            try {
                JLibrary.context = activity;
                JLibrary.classLoader = JLibrary.class.getClassLoader();
                // so库名称取自序列化串中 ':' 与 '@' 之间的部分
                Log.i(TAG, "加载的so文件名称:" + JLibrary.SeriailizationString.substring(JLibrary.SeriailizationString.lastIndexOf(':') + 1, JLibrary.SeriailizationString.indexOf('@')));
                // Loaded before JLibrary.a() and MiitHelper are called; if loading throws, the
                // catch below skips both.
                System.loadLibrary(JLibrary.SeriailizationString.substring(JLibrary.SeriailizationString.lastIndexOf(':') + 1, JLibrary.SeriailizationString.indexOf('@')));
                JLibrary.a();
                // MiitHelper reports the identifier through appIdsUpdater, which stores it in the
                // static oaid field.
                MiitHelper miitHelper = new MiitHelper(appIdsUpdater);
                miitHelper.getDeviceIds(activity);
            } catch (Exception e) {
                Log.w(TAG, "初始化msa异常", e);
            }
            ///先初始化头条SDK
            if (startToutiao) {
                initToutiao(activity);
                // 等待头条返回任一设备标识
                while (true) {
                    if (!TextUtils.isEmpty(AppLog.getSsid()) || !TextUtils.isEmpty(AppLog.getDid()) || !TextUtils.isEmpty(AppLog.getIid())) {
                        break;
                    }
                }
                setTTOtherInfo();
            }
            if (startKuaiShou) {
                initKuaiShou(activity);
            }
            if (startReYun) {
                // Uses the Application stored by onCreate rather than the activity.
                initReYun(mApplication);
            }
            setOtherChannelInfoJsonObject();
            // Reads oaid at this moment. If the MiitHelper callback has not fired yet, the value
            // is null; it is "" when support was turned off.
            PhoneInfo.setOaid(getRealOaid());
            SdkApi.getInstance().initSdk(activity, iJyInitListener);
        }
    }

    /**
     * 设置其他配置信息
     */
    private void setOtherChannelInfoJsonObject() {
        // Adds a "1" flag plus parameters for each enabled reporter to the shared JSON. It then
        // copies every flag and parameter into InitInfo regardless of the flags, so a disabled
        // reporter's values are copied as they stand, normally null.
        try {
            if (startToutiao) {
                //为Json对象添加属性
                otherChannelInfoJsonObject.put("startToutiao", "1");
                otherChannelInfoJsonObject.put("toutiaoAppName", toutiaoAppName);
                otherChannelInfoJsonObject.put("toutiaoChannel", toutiaoChannel);
                otherChannelInfoJsonObject.put("toutiaoAppId", toutiaoAppId);
            }
            if (startKuaiShou) {
                //为Json对象添加属性
                otherChannelInfoJsonObject.put("startKuaiShou", "1");
                otherChannelInfoJsonObject.put("kuaiShouAppName", kuaiShouAppName);
                otherChannelInfoJsonObject.put("kuaiShouChannel", kuaiShouChannel);
                otherChannelInfoJsonObject.put("kuaiShouAppId", kuaiShouAppId);
            }
            if (startReYun) {
                //为Json对象添加属性
                otherChannelInfoJsonObject.put("startReYun", "1");
                otherChannelInfoJsonObject.put("reyunChannel", reyunChannel);
                otherChannelInfoJsonObject.put("reyunAppKey", reyunAppKey);
            }
        } catch (Exception ex) {
            // A JSON failure is only logged; the InitInfo copy and the INFChannel publication
            // below still run.
            Log.e(TAG, "添加setOtherChannelInfoJsonObject参数异常", ex);
        }
        InitInfo.startToutiao = startToutiao;
        InitInfo.startKuaiShou = startKuaiShou;
        InitInfo.startReYun = startReYun;

        InitInfo.toutiaoAppName = toutiaoAppName;
        InitInfo.toutiaoChannel = toutiaoChannel;
        InitInfo.toutiaoAppId = toutiaoAppId;

        InitInfo.kuaiShouAppName = kuaiShouAppName;
        InitInfo.kuaiShouChannel = kuaiShouChannel;
        InitInfo.kuaiShouAppId = kuaiShouAppId;

        InitInfo.reyunChannel = reyunChannel;
        InitInfo.reyunAppKey = reyunAppKey;
        //记录到公共参数类中，供打点接口使用
        INFChannel.setOtherSubServerInfo(otherChannelInfoJsonObject.toString());
    }

    /**
     * 头条分包转换渠道
     *
     * @param activity activity
     */
    private void getChannelByTouTiao(Activity activity) {
        // Does nothing if INFChannel already holds a custom channel, so an earlier value is never
        // overwritten. Otherwise it reads the channel HumeSDK finds for the APK and, if that is
        // non-empty, posts it with this channel's ids. A response with status "0" makes its msg
        // the new custom channel. commonHttp returns the body directly, so this waits for the
        // request inside initToutiao.
        if (!TextUtils.isEmpty(INFChannel.getCustomChannel())) {
            return;
        }
        String channel = HumeSDK.getChannel(activity);
        if (!TextUtils.isEmpty(channel)) {
            Log.i(TAG, "获取到的头条分包渠道号：" + channel);
            Map<String, String> body = new HashMap<>();
            body.put("platformChannel", channel);
            body.put("platformName", "toutiao");
            body.put("appId", getJy_AppId());
            body.put("channel", getJy_channelId());
            body.put("subChannel", getJy_subChannelId());
            body.put("platformAppId", toutiaoAppId);
            body.put("platformAppName", toutiaoAppName);
            try {
                String httpResult = ApiClient.getInstance().commonHttp(ApiConstants.getChannelByOtherPlatformUrl(), body);
                JSONObject jsonObject = new JSONObject(httpResult);
                // getString throws when status or msg is absent; the catch below then logs and
                // leaves the channel unchanged. Any status other than "0" also keeps the old
                // value.
                String status = jsonObject.getString("status");
                String msg = jsonObject.getString("msg");
                if (status.equals("0")) {
                    INFChannel.setCustomChannel(msg);
                }
            } catch (Exception e) {
                Log.e(TAG, "转换头条分包异常", e);
            }
        } else {
            Log.i(TAG, "无需转换头条分包渠道号");
        }
    }


    /*设置头条其他配置信息
     * */
    private void setTTOtherInfo() {
        // Reads ten identifiers from AppLog into otherChannelInfoJsonObject under fixed keys. It
        // is called after the wait loop in initJYSDK, so at least one of ssid, did and iid is
        // non-empty. JSONObject.put with a null value removes that key instead of storing null.
        if (!startToutiao) {
            return;
        }
        String ssid = AppLog.getSsid();
        String deviceId = AppLog.getDid();
        String iid = AppLog.getIid();
        String appid = AppLog.getAid();
        String abSdkVersion = AppLog.getAbSdkVersion();
        String client_udid = AppLog.getClientUdid();
        String openudid = AppLog.getOpenUdid();
        String udid = AppLog.getUdid();
        String userId = AppLog.getUserID();
        String userUniqueId = AppLog.getUserUniqueID();
        try {
            //为Json对象添加属性
            otherChannelInfoJsonObject.put("ssid", ssid);
            otherChannelInfoJsonObject.put("did", deviceId);
            otherChannelInfoJsonObject.put("iid", iid);
            otherChannelInfoJsonObject.put("aid", appid);
            otherChannelInfoJsonObject.put("abSdkVersion", abSdkVersion);
            otherChannelInfoJsonObject.put("clientUdid", client_udid);
            otherChannelInfoJsonObject.put("openUdid", openudid);
            otherChannelInfoJsonObject.put("udid", udid);
            otherChannelInfoJsonObject.put("userId", userId);
            otherChannelInfoJsonObject.put("userUniqueId", userUniqueId);
            //打个日志
            Log.i(TAG, "获取到的头条对账参数：" + otherChannelInfoJsonObject.toString());
        } catch (Exception ex) {
            Log.e(TAG, "获取头条对账参数异常", ex);
        }
    }

    // 处理权限回调
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Logs the outcome only. initJYSDK runs whether or not the user agreed, and the
        // isInitJYSDK guard turns repeated callbacks into no-ops.
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "已经获得READ_PHONE_STATE成功，用户同意");
        } else {
            Log.w(TAG, "未获得READ_PHONE_STATE，用户不同意");
        }
        initJYSDK(activity);
    }

    @Override
    protected void loginChannel(Activity activity, IloginStateListener listener) {
        // Delegates to SdkApi.login and translates its callbacks for the base class listener,
        // adding reporter events. AppLog and Tracking receive the account's memberId only when
        // InitInfo.advUseAccountSwitch is on and memberId is non-empty. Otherwise AppLog keeps its
        // default id and Tracking is given its own device id.
        SdkApi.getInstance().login(activity, new ISdkApi.IJyLoginListener() {
            @Override
            public void onLoginSuc(String sid, String memberId) {

                ///用于传递给组件的用户信息
                HashMap<String, String> otherChannelInfo = new HashMap<>();
                // The listener receives only sid and an empty userId, with null as the second
                // argument.
                otherChannelInfo.put("sid", sid);
                otherChannelInfo.put("userId", "");
                listener.onLoginSuc(otherChannelInfo, null);

                ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(3, 10, "", activity.getPackageName()));
                if (startToutiao) {
                    Log.i(TAG, "头条登录事件");
                    GameReportHelper.onEventLogin("loginSucc", true);
                    //头条用户ID的设置与判断，保持数据统计功能
                    if (InitInfo.advUseAccountSwitch && !TextUtils.isEmpty(memberId)) {
                        Log.i(TAG, "头条设置唯一标识：" + memberId);
                        AppLog.setUserUniqueID(memberId);
                    } else {
                        Log.i(TAG, "头条使用默认唯一标识");
                    }
                }
                if (startReYun) {
                    //热云用户ID的设置与判断，保持数据统计功能
                    if (InitInfo.advUseAccountSwitch && !TextUtils.isEmpty(memberId)) {
                        Log.i(TAG, "热云登录事件：" + memberId);
                        Tracking.setLoginSuccessBusiness(memberId);
                    } else {
                        Log.i(TAG, "热云登录事件：" + Tracking.getDeviceId());
                        Tracking.setLoginSuccessBusiness(Tracking.getDeviceId());
                    }
                }
            }

            @Override
            public void onLoginFailed(String msg) {
                listener.onLoginFailed(msg);
            }

            @Override
            public void onLogout(boolean attach) {
                listener.onLogout(attach);
                if (startToutiao) {
                    Log.i(TAG, "头条登出事件，清除头条用户ID设置");
                    // Cleared so that a later login by a different account does not keep the
                    // previous memberId.
                    AppLog.setUserUniqueID(null);
                }
            }

            @Override
            public void onReg(String type, String memberId) {
                Log.d(TAG, "注册类型:" + type + ",userId:" + memberId);
                if (startKuaiShou) {
                    Log.i(TAG, "快手注册事件：" + type);
                    TurboAgent.onRegister();
                }
                if (startToutiao) {
                    Log.i(TAG, "头条注册事件：" + type);
                    GameReportHelper.onEventRegister("register", true);
                    //头条用户ID的设置与判断，保持数据统计功能
                    if (InitInfo.advTTRegUseAccountSwitch && InitInfo.advUseAccountSwitch && !TextUtils.isEmpty(memberId)) {
                        Log.i(TAG, "头条设置唯一标识：" + memberId);
                        AppLog.setUserUniqueID(memberId);
                    } else {
                        Log.i(TAG, "头条使用默认唯一标识");
                    }
                }
                if (startReYun) {
                    //热云用户ID的设置与判断，保持数据统计功能
                    if (InitInfo.advUseAccountSwitch && !TextUtils.isEmpty(memberId)) {
                        Log.i(TAG, "热云注册事件：" + type + ",userId:" + memberId);
                        Tracking.setRegisterWithAccountID(memberId);
                    } else {
                        Log.i(TAG, "热云注册事件：" + type + ",deviceId:" + Tracking.getDeviceId());
                        Tracking.setRegisterWithAccountID(Tracking.getDeviceId());
                    }
                }
                // Every branch, including default, does nothing, so the registration type affects
                // only the log lines above.
                switch (type) {
                    case "account":
                        break;
                    case "fast":
                        break;
                    case "phone":
                        break;
                    case "游戏中心App":
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void logoutChannel(Activity activity, boolean sdk) {
        SdkApi.getInstance().logout(activity, sdk);
    }

    @Override
    protected void submitChannelData(Activity activity, JyUserExtraData data) {
        // Data types 2 and 3 are both reported as role creation, and type 4 as a level-up; any
        // other type is only forwarded. Every type ends at SdkApi.submitData after any reporting.
        if ((data.getDataType() == 2) ||
                (data.getDataType() == 3)) {
            if (startToutiao) {
                //上传创建角色事件
                Log.i(TAG, "头条创建角色事件");
                GameReportHelper.onEventCreateGameRole(data.getRoleName());
                // The serverId is turned into a string by concatenation, so server 12 becomes
                // "12". A failed put is printed, and the event is still sent with whatever keys
                // were added.
                JSONObject roleInfoJsonObject = new JSONObject();
                try {
                    roleInfoJsonObject.put("roleName", data.getRoleName());//角色名称
                    roleInfoJsonObject.put("roleId", data.getRoleId());//角色id
                    roleInfoJsonObject.put("serverId", data.getServerId() + "");//服务器id
                    roleInfoJsonObject.put("serverName", data.getServerName());//服务器名称
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppLog.onEventV3("roleInfo", roleInfoJsonObject);
            }

            if (startKuaiShou) {
                //上传创建角色事件
                Log.i(TAG, "快手创建角色事件");
                TurboAgent.onGameCreateRole(data.getRoleName());
            }
        } else if (data.getDataType() == 4) {
            ///用户升级
            if (startToutiao) {
                Log.i(TAG, "头条角色升级事件");
                //上传账号等级提升事件
                GameReportHelper.onEventUpdateLevel(data.getRoleLevel());
            }
            if (startKuaiShou) {
                //上传账号等级提升事件
                Log.i(TAG, "快手角色升级事件");
                TurboAgent.onGameUpgradeRole(data.getRoleLevel());
            }
        }
        if (startToutiao) {
            ///数据对账的用户ID
            Log.i(TAG, "用户ID(2)：" + data.getJyUid());
        }
        SdkApi.getInstance().submitData(activity, data);
    }

    @Override
    protected void payChannel(Activity activity, JyPayParams params, IpayListener listener) {
        if (startReYun) {
            //创建订单事件
            Log.i(TAG, "热云创建订单事件：" + params.getJyOrder().getMsg() + "," + (params.getTotalPrice() / 100));
            String orderId = params.getJyOrder().getMsg();
            Tracking.setOrder(orderId, "CNY", params.getTotalPrice() / 100);
        }
        SdkApi.getInstance().pay(activity, params, new ISdkApi.IJyPayListener() {
            @Override
            public void onPaySuc(String msg) {
                listener.onPaySuc(msg);
            }

            @Override
            public void onPayFail(String msg) {
                listener.onPayFail(msg);
            }

            @Override
            public void onPayQuery(String orderId, String payType) {
                Message message = new Message();
                message.what = QUERY;
                // The PayQuery carries params, listener, order id and pay type; its querySum
                // starts at 0, and handleMessage increments it before each query.
                message.obj = new PayQuery(params, listener, orderId, payType);
                mHandler.sendMessageDelayed(message, 1500L);
            }
        });
    }

    @Override
    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");

        SdkApi.getInstance().onResume(activity);

        if (startToutiao) {
            Log.i(TAG, "头条onResume事件");
            AppLog.onResume(activity);
        }
        if (startKuaiShou) {
            Log.i(TAG, "快手onResume事件");
            TurboAgent.onPageResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
        SdkApi.getInstance().onPause(activity);
        if (startToutiao) {
            Log.i(TAG, "头条onPause事件");
            AppLog.onPause(activity);
        }
        if (startKuaiShou) {
            Log.i(TAG, "快手onPause事件");
            TurboAgent.onPagePause(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
        long duration = System.currentTimeMillis() - startTime;
        // Tracking receives the duration before exitSdk is called; SdkApi.onDestroy runs in every
        // case.
        if (startReYun) {
            Log.i(TAG, "热云退出事件，耗时：" + duration);
            Tracking.setAppDuration(duration);
            Tracking.exitSdk();
        }
        SdkApi.getInstance().onDestroy(activity);
    }

    @Override
    protected boolean exitChannel(Activity activity, IDialogListener listener) {
        SdkApi.getInstance().exit(activity, listener);
        return true;
    }


    @Override
    protected String getChannelVersion() {
        return "3.1.2";
    }


    @Override
    public void onCreate(Application application) {
        this.mApplication = application;
        //判断是否开启了头条SDK上报
        checkIsOpenTouTiao(application);
        //判断是否开启快手SDK上报
        checkIsOpenKuaiShou(application);
        //判断是否开启热云SDK上报
        checkIsOpenReYun(application);
        SdkApi.getInstance().initInApplication(application);

    }

    @Override
    public IwelcomeActivityLifeCycle getProxy() {
        return new IwelcomeActivityLifeCycle() {
            @Override
            public void welcomeActivityOnResume(Activity activity) {
                if (startToutiao) {
                    Log.i(TAG, "头条onResume事件");
                    AppLog.onResume(activity);
                }
                if (startKuaiShou) {
                    Log.i(TAG, "快手onResume事件");
                    TurboAgent.onPageResume(activity);
                }
            }

            @Override
            public void welcomeActivityOnPause(Activity activity) {
                if (startToutiao) {
                    Log.i(TAG, "头条onPause事件");
                    AppLog.onPause(activity);
                }
                if (startKuaiShou) {
                    Log.i(TAG, "快手onPause事件");
                    TurboAgent.onPagePause(activity);
                }
            }

            @Override
            public void onBackPressed(Activity activity) {

            }

            @Override
            public void welcomeActivityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void welcomeActivityOnConfigurationChanged(Activity activity, Configuration configuration) {

            }

            @Override
            public void welcomeActivityOnCreate(Activity activity, ICommonCallBack callBack) {

            }

            @Override
            public void welcomeActivityOnDestroy(Activity activity) {

            }

            @Override
            public void welcomeActivityOnNewIntent(Activity activity, Intent intent) {

            }

            @Override
            public void
            welcomeActivityOnRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

            }

            @Override
            public void welcomeActivityOnRestart(Activity activity) {

            }

            @Override
            public void welcomeActivityOnStart(Activity activity) {
            }

            @Override
            public void welcomeActivityOnStop(Activity activity) {
            }

            @Override
            public void welcomeActivityOnWindowFocusChanged(Activity activity, boolean hasFocus) {

            }
        };
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructed this Jy. Each QUERY message carries one PayQuery; handleMessage bumps its
     * counter and asks ApiClient.sdkPayQuery for the order status.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY:
                    PayQuery payQuery = (PayQuery) msg.obj;
                    payQuery.querySum++;
                    ApiClient.getInstance().sdkPayQuery(GameService.context, payQuery.orderId, new IApiCallBack() {
                        @Override
                        public void onFinish(JSONObject json) {
                            String status = json.optString("status");
                            // This status is handled as paid: the listener hears of success first,
                            // then each enabled reporter gets a purchase event priced at the total
                            // divided by 100.
                            if ("PYM_SCS_00".equals(status)) {
                                ///支付成功
                                payQuery.payListener.onPaySuc("");
                                if (startToutiao) {
                                    //支付成功，上报支付事件
                                    //支付通道是否开启
                                    if (InitInfo.payTypeSwitch && !TextUtils.isEmpty(InitInfo.payTypeName)) {
                                        Log.i(TAG, "头条支付事件：成功，" + InitInfo.payTypeName);
                                        GameReportHelper.onEventPurchase(payQuery.params.getJyOrder().getMsg(), payQuery.params.getProductName(), payQuery.params.getProductId(), payQuery.params.getBuyNum(), InitInfo.payTypeName, "CNY", true, (payQuery.params.getTotalPrice() / 100));
                                    } else {
                                        Log.i(TAG, "头条支付事件：成功，" + payQuery.payType);
                                        GameReportHelper.onEventPurchase(payQuery.params.getJyOrder().getMsg(), payQuery.params.getProductName(), payQuery.params.getProductId(), payQuery.params.getBuyNum(), payQuery.payType, "CNY", true, (payQuery.params.getTotalPrice() / 100));
                                    }
                                }
                                if (startKuaiShou) {
                                    Log.i(TAG, "快手支付事件：成功");
                                    TurboAgent.onPay(payQuery.params.getTotalPrice() / 100);
                                    // 在订单支付成功时触发上报
                                    TurboAgent.onOrderPayed(payQuery.params.getTotalPrice() / 100);
                                }
                                if (startReYun) {
                                    if (InitInfo.payTypeSwitch && !TextUtils.isEmpty(InitInfo.payTypeName)) {
                                        Log.i(TAG, "热云支付事件：成功，" + "orderId:" + payQuery.params.getJyOrder().getMsg() + "," + InitInfo.payTypeName);
                                        //支付系统订单ID, 支付类型, 货币类型, 支付金额
                                        Tracking.setPayment(payQuery.params.getJyOrder().getMsg(), InitInfo.payTypeName, "CNY", payQuery.params.getTotalPrice() / 100);
                                    } else {
                                        Log.i(TAG, "热云支付事件：成功，" + "orderId:" + payQuery.params.getJyOrder().getMsg() + "," + payQuery.payType);
                                        //支付系统订单ID, 支付类型, 货币类型, 支付金额
                                        Tracking.setPayment(payQuery.params.getJyOrder().getMsg(), payQuery.payType, "CNY", payQuery.params.getTotalPrice() / 100);
                                    }
                                }
                            } else if ("PYM_SCS_01".equals(status)) {
                                // This status ends polling with a failure and sends no reporter
                                // events.
                                payQuery.payListener.onPayFail("");
                            } else if ("PYM_SCS_02".equals(status)) {
                                // With InitInfo.querySum at 3, queries go out at about 1.5, 3 and
                                // 4.5 seconds. The third pending reply sees querySum 3 and fails
                                // the payment. Any status other than the three handled here ends
                                // polling without a callback.
                                if (payQuery.querySum >= InitInfo.querySum) {
                                    Log.w(TAG, "stop query querySum:" + payQuery.querySum);
                                    payQuery.payListener.onPayFail("");
                                    return;
                                }
                                Message message = new Message();
                                message.what = QUERY;
                                // The same PayQuery is posted again, so its counter keeps growing
                                // across retries.
                                message.obj = payQuery;
                                // 1.5秒后再次查询
                                mHandler.sendMessageDelayed(message, 1500);
                            }
                        }
                    });
            }
        }
    };

    /**
     * Holds one order's polling state between delayed messages. As an inner class, each instance
     * also holds a reference to its Jy.
     */
    class PayQuery {
        public JyPayParams params;
        public IpayListener payListener;
        public String orderId;
        public String payType;
        public int querySum;//当前订单查询次数

        public PayQuery(JyPayParams params, IpayListener payListener, String orderId, String payType) {
            this.params = params;
            this.payListener = payListener;
            this.orderId = orderId;
            this.payType = payType;
        }
    }

    /**
     * 检查头条SDK是否需要开启相关上报
     *
     * @param mApplication
     */
    private void checkIsOpenTouTiao(Application mApplication) {
        // Enabled only by a META-INF entry whose name starts with "META-INF/jytoutiao" and splits
        // on "_" into exactly four parts. For example, "META-INF/jytoutiao_MyGame_ch01_1234" gives
        // app name "MyGame", channel "ch01" and app id "1234". An extra underscore gives five
        // parts and leaves reporting off.
        String prefix = "META-INF/jytoutiao";
        String toutiaoString = getMetaParam(mApplication, prefix);
        if (TextUtils.isEmpty(toutiaoString)) {
            Log.i(TAG, "未开启头条SDK上报");
            startToutiao = false;
        } else {
            //以下是启动头条SDK
            try {
                Log.i(TAG, "开启头条SDK上报:" + toutiaoString);
                String[] arr = toutiaoString.split("_");
                if (arr.length != 4) {
                    Log.e(TAG, "开启头条SDK上报，但是参数错误：" + toutiaoString);
                    startToutiao = false;
                    return;
                }
                toutiaoAppName = arr[1];
                toutiaoChannel = arr[2];
                toutiaoAppId = arr[3];
                Log.i(TAG, toutiaoAppName + "_" + toutiaoChannel + "_" + toutiaoAppId);
                startToutiao = true;
            } catch (Exception e) {
                e.printStackTrace();
                startToutiao = false;
            }
        }
    }


    /**
     * 检查快手SDK是否需要开启相关上报
     *
     * @param mApplication
     */
    private void checkIsOpenKuaiShou(Application mApplication) {
        // Same rule as checkIsOpenTouTiao but with the "META-INF/jykuaishou" prefix; any part
        // count other than four turns this reporter off.
        String prefix = "META-INF/jykuaishou";
        String kuaishouString = getMetaParam(mApplication, prefix);
        if (TextUtils.isEmpty(kuaishouString)) {
            Log.i(TAG, "未开启快手SDK上报");
            startKuaiShou = false;
        } else {
            //以下是启动快手SDK
            try {
                Log.i(TAG, "开启快手SDK上报:" + kuaishouString);
                String[] arr = kuaishouString.split("_");
                if (arr.length != 4) {
                    Log.e(TAG, "开启快手SDK上报，但是参数错误：" + kuaishouString);
                    startKuaiShou = false;
                    return;
                }
                kuaiShouAppName = arr[1];
                kuaiShouChannel = arr[2];
                kuaiShouAppId = arr[3];
                Log.i(TAG, kuaiShouAppName + "_" + kuaiShouChannel + "_" + kuaiShouAppId);
                startKuaiShou = true;
            } catch (Exception e) {
                e.printStackTrace();
                startKuaiShou = false;
            }
        }
    }

    /**
     * 检查热云SDK是否需要开启相关上报
     *
     * @param mApplication
     */
    private void checkIsOpenReYun(Application mApplication) {
        // Only the key entry decides whether Tracking is enabled; the channel entry is optional.
        // Each value is the entry name with its prefix and underscore removed, so
        // "META-INF/jyrykey_abc" yields the key "abc".
        String prefix = "META-INF/jyrychannel";
        String prefixKey = "META-INF/jyrykey";
        String reyunChannelString = getMetaParam(mApplication, prefix);
        String reyunKeyString = getMetaParam(mApplication, prefixKey);
        if (TextUtils.isEmpty(reyunKeyString)) {
            Log.i(TAG, "未开启热云SDK上报");
            startReYun = false;
        } else {
            if (TextUtils.isEmpty(reyunChannelString)) {
                Log.i(TAG, "热云打包没有渠道信息，使用默认");
                // With this default, the replace below yields the channel "_default_".
                reyunChannelString = "META-INF/jyrychannel__default_";
            }
            //以下是启动热云SDK
            try {
                String key = reyunKeyString.replace("META-INF/jyrykey_", "");
                String channel = reyunChannelString.replace("META-INF/jyrychannel_", "");
                Log.i(TAG, "开启热云SDK上报，key信息：" + reyunKeyString + "，处理后：" + key + "，渠道信息：" + reyunChannelString + "，处理后：" + channel);
                reyunAppKey = key;
                reyunChannel = channel;
                startReYun = true;
            } catch (Exception e) {
                e.printStackTrace();
                startReYun = false;
            }
        }
    }

    /**
     * 获取META INF内的标记
     *
     * @param context
     * @param prefix
     * @return
     */
    String getMetaParam(Context context, String prefix) {
        // Opens the installed APK at sourceDir as a zip and returns the full name of the last
        // entry, in zip order, that starts with prefix. It returns "" when nothing matches or the
        // file cannot be read. Scanning stops at the first entry whose name contains "../",
        // keeping any match found before it, and the zip is closed in finally.
        String tag = "";
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zf = null;
        try {
            zf = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();

                if (entryName.contains("../")) {
                    break;
                }
                if (entryName.startsWith(prefix)) {
                    tag = entryName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tag;
    }

    /**
     * 初始化头条sdk
     *
     * @param activity
     */
    private void initToutiao(final Activity activity) {
        // Returns without effect when reporting is off or AppLog is already initialized.
        // InitConfig is built from toutiaoAppId and toutiaoChannel, so checkIsOpenTouTiao must
        // have filled them. The logger is attached only when ReleasePro.SHOW_LOG is set.
        if (!startToutiao) {
            Log.i(TAG, "未开启头条SDK上报");
            return;
        }
        if (isInitToutiao) {
            Log.i(TAG, "已经初始化过头条，无需再次初始化");
            return;
        }
        //初始化头条相关
        Log.w(TAG, "头条初始化事件");
        InitConfig config = new InitConfig(toutiaoAppId, toutiaoChannel);
        config.setUriConfig(0);
        config.setEnablePlay(true);
        config.setAbEnable(true);
        config.setAutoStart(true);
        if (ReleasePro.SHOW_LOG) {
            config.setLogger((msg, throwable) -> Log.i(TAG, msg, throwable));
        }
        AppLog.init(activity, config);
        // Set before the channel conversion request, so a later call returns early even if that
        // request fails; setToutiaoChannelInfo makes the conversion run once per instance.
        isInitToutiao = true;
        if (!setToutiaoChannelInfo) {
            setToutiaoChannelInfo = true;
            //头条分包转换渠道
            getChannelByTouTiao(activity);
        }
    }

    /**
     * 初始化快手sdk
     *
     * @param activity
     */
    private void initKuaiShou(final Activity activity) {
        // The two branches differ only in setEnableDebug, which follows ReleasePro.SHOW_LOG; a
        // second call returns early through isInitKuaiShou.
        if (!startKuaiShou) {
            Log.i(TAG, "未开启快手SDK上报");
            return;
        }
        if (isInitKuaiShou) {
            Log.i(TAG, "已经初始化过快手，无需再次初始化");
            return;
        }
        //初始化快手相关
        Log.w(TAG, "快手初始化事件");
        if (ReleasePro.SHOW_LOG) {
            TurboAgent.init(TurboConfig.TurboConfigBuilder.create(activity)
                            .setAppId(kuaiShouAppId)
                            .setAppName(kuaiShouAppName)
                            .setAppChannel(kuaiShouChannel)
                            // 设置是否开启调试日志
                            .setEnableDebug(true)
                            .build()
            );
        } else {
            TurboAgent.init(TurboConfig.TurboConfigBuilder.create(activity)
                            .setAppId(kuaiShouAppId)
                            .setAppName(kuaiShouAppName)
                            .setAppChannel(kuaiShouChannel)
                            // 设置是否开启调试日志
                            .setEnableDebug(false)
                            .build()
            );
        }
        isInitKuaiShou = true;
    }


    /**
     * Initializes Tracking with the Application rather than an activity, using the key and channel
     * from checkIsOpenReYun; a second call returns early.
     */
    private void initReYun(final Application application) {
        if (!startReYun) {
            Log.i(TAG, "未开启热云SDK上报");
            return;
        }
        if (isInitReYun) {
            Log.i(TAG, "已经初始化过热云，无需再次初始化");
            return;
        }
        //初始化热云相关
        Log.w(TAG, "热云初始化事件");
        InitParameters parameters = new InitParameters();
        parameters.appKey = reyunAppKey;
        parameters.channelId = reyunChannel;
        Tracking.initWithKeyAndChannelId(application, parameters);
        isInitReYun = true;
    }

    /**
     * Returns the package name from ApplicationInfo, or "" if reading it throws.
     */
    public static String getPackName(Context context) {
        String tag = "";
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            tag = appinfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }


    /**
     * MiitHelper's callback only stores the identifier, so readers such as getRealOaid see it only
     * after this has run.
     */
    private MiitHelper.AppIdsUpdater appIdsUpdater = new MiitHelper.AppIdsUpdater() {

        @Override
        public void OnIdsAvalid(@NonNull String s) {
            Log.i("OnIdsAvalid回调: ", s);
            oaid = s;
        }
    };

    public static String getOaid() {
        return oaid;
    }

    /**
     * Returns errorCode as text, which is "0" when it was never set.
     */
    public static String getErrorCode() {
        return String.valueOf(errorCode);
    }

    public static boolean isSupportOaid() {
        return isSupportOaid;
    }

    public static void setIsSupportOaid(boolean isSupportOaid) {
        Jy.isSupportOaid = isSupportOaid;
    }

    /**
     * Records both values so that getRealOaid can log the reason when it returns "".
     */
    public static void setIsSupportOaid(boolean isSupportOaid, int errorCode) {
        Jy.isSupportOaid = isSupportOaid;
        Jy.errorCode = errorCode;
    }

    /**
     * Returns oaid when isSupportOaid is true, which is null before appIdsUpdater fires, and
     * returns "" when it is false.
     */
    public static String getRealOaid() {
        String realOaid;
        if (isSupportOaid()) {
            realOaid = getOaid();
            Log.i(TAG, "获取的oaid1:" + realOaid);
        } else {
            Log.i(TAG, "获取失败，ErrorCode: " + getErrorCode());
            realOaid = "";
        }
        return realOaid;
    }

    /**
     * The remaining IActivityCallback and IApplication callbacks have no channel-specific work and
     * are left empty.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onAttachBaseContext(Application application, Context context) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration configuration) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onTerminate(Application application) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }
}
