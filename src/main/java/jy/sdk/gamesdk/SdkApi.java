/*
 * Singleton core that turns each game action into one request to the SDK server through ApiClient
 * and reports the parsed answer to a listener on the main thread. login saves the session id and
 * the login listener. logout, submitData and pay send that saved sid, so they expect a login to
 * have finished first; logout clears the sid and reuses the saved listener for onLogout. initSdk
 * copies the server's switches into InitInfo's statics. exit keeps the dialog and its activity so
 * onDestroy can dismiss it.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.utils.misc.PhoneInfo;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * SDK 核心：初始化、设备快速登录、登出、角色上报、支付与退出，均经 ApiClient 与服务端通讯
 */
public class SdkApi {
    private static final String TAG = "jy_sdk";
    /**
     * Created lazily on the first getInstance; the method is synchronized so two threads cannot
     * build two instances.
     */
    private static SdkApi instance;
    private ISdkApi.IJyLoginListener loginListener;
    /**
     * Session id from the last successful login. It is null before login and after logout; since
     * null fields are dropped from the form, requests sent then carry no sid.
     */
    private String sid;
    private AlertDialog exitDialog;
    private Activity exitActivity;

    public static synchronized SdkApi getInstance() {
        if (instance == null) {
            instance = new SdkApi();
        }
        return instance;
    }

    private static boolean isOk(JSONObject json) {
        // optString turns a numeric 0 in the JSON into "0", so it matches as well. A missing
        // status gives "" and counts as failure.
        return "0".equals(json.optString("status"));
    }

    public void initInApplication(Application application) {
        // Must run before any request, because ApiConstants.getSetting reads meta-data through
        // this context.
        GameService.context = application;
    }

    /**
     * 设置与 oaid 作为公共参数发送，上报SDK的参数取自 InitInfo
     */
    public void initSdk(Activity activity, ISdkApi.IJyInitListener listener) {
        ApiClient.getInstance().post(ApiConstants.INIT, ApiClient.fields(
                "packageName", activity.getPackageName(),
                "startToutiao", String.valueOf(InitInfo.startToutiao),
                "toutiaoAppName", InitInfo.toutiaoAppName,
                "toutiaoChannel", InitInfo.toutiaoChannel,
                "toutiaoAppId", InitInfo.toutiaoAppId,
                "startKuaiShou", String.valueOf(InitInfo.startKuaiShou),
                "kuaiShouAppName", InitInfo.kuaiShouAppName,
                "kuaiShouChannel", InitInfo.kuaiShouChannel,
                "kuaiShouAppId", InitInfo.kuaiShouAppId,
                "startReYun", String.valueOf(InitInfo.startReYun),
                "reyunChannel", InitInfo.reyunChannel,
                "reyunAppKey", InitInfo.reyunAppKey), json -> {
            if (!isOk(json)) {
                listener.initFailed(json.optString("msg"));
                return;
            }
            // optInt and optBoolean give 0 and false when a field is absent, so a reply without
            // these keys turns the switches off rather than failing.
            InitInfo.querySum = json.optInt("querySum");
            InitInfo.advUseAccountSwitch = json.optBoolean("advUseAccountSwitch");
            InitInfo.advTTRegUseAccountSwitch = json.optBoolean("advTTRegUseAccountSwitch");
            InitInfo.payTypeSwitch = json.optBoolean("payTypeSwitch");
            InitInfo.payTypeName = json.optString("payTypeName");
            // Every top-level field of the answer, e.g. status and msg, is passed on as a string;
            // nested objects arrive as their JSON text.
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
            listener.initSuc(map);
        });
    }

    /**
     * 快速登录：设备号为 oaid，没有时用 ANDROID_ID；服务端不认识的设备先注册
     */
    public void login(Activity activity, ISdkApi.IJyLoginListener listener) {
        loginListener = listener;
        String deviceId = PhoneInfo.getOaid();
        // TextUtils.isEmpty covers both null and "", so an oaid that was never set, or was set to
        // "", falls back to ANDROID_ID.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        ApiClient.getInstance().post(ApiConstants.LOGIN, ApiClient.fields("deviceId", deviceId), json -> {
            if (!isOk(json)) {
                listener.onLoginFailed(json.optString("msg"));
                return;
            }
            sid = json.optString("sid");
            String memberId = json.optString("memberId");
            // register true means the server created a member for this device. onReg is then
            // called before onLoginSuc, so listeners see the registration first.
            if (json.optBoolean("register")) {
                listener.onReg("fast", memberId);
            }
            listener.onLoginSuc(sid, memberId);
        });
    }

    public void logout(Activity activity, boolean sdk) {
        // The listener hears of the logout whatever the server answered, even when the request
        // failed.
        ApiClient.getInstance().post(ApiConstants.LOGOUT, ApiClient.fields("sid", sid), json -> {
            sid = null;
            if (loginListener != null) {
                loginListener.onLogout(sdk);
            }
        });
    }

    public void submitData(Activity activity, JyUserExtraData data) {
        // A null callback means the answer, whether success or failure, is never looked at.
        ApiClient.getInstance().post(ApiConstants.ROLE, ApiClient.fields("sid", sid,
                "dataType", String.valueOf(data.getDataType()),
                "jyUid", data.getJyUid(),
                "roleId", data.getRoleId(),
                "roleName", data.getRoleName(),
                "roleLevel", String.valueOf(data.getRoleLevel()),
                "serverId", String.valueOf(data.getServerId()),
                "serverName", data.getServerName()), null);
    }

    /**
     * 发起支付，结果由渠道向服务端查询
     */
    public void pay(Activity activity, JyPayParams params, ISdkApi.IJyPayListener listener) {
        // Precondition: params must carry a JyOrder, which AbsChannelSdk.pay sets. Without it,
        // getJyOrder() returns null and this line throws a NullPointerException.
        String orderId = params.getJyOrder().getMsg();
        ApiClient.getInstance().post(ApiConstants.PAY, ApiClient.fields("sid", sid, "orderId", orderId), json -> {
            if (isOk(json)) {
                // Success here means the payment was started, not finished: the order number and
                // payType go to onPayQuery so the channel can poll.
                listener.onPayQuery(orderId, json.optString("payType"));
            } else {
                listener.onPayFail(json.optString("msg"));
            }
        });
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "SdkApi onResume：" + activity.getLocalClassName());
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "SdkApi onPause：" + activity.getLocalClassName());
    }

    /**
     * 退出对话框所在的 Activity 销毁时关闭对话框
     */
    public void onDestroy(Activity activity) {
        // Only the activity that opened the dialog dismisses it; destroying any other activity
        // leaves the dialog showing.
        if (exitDialog != null && exitActivity == activity) {
            exitDialog.dismiss();
            exitDialog = null;
            exitActivity = null;
        }
    }

    public void exit(Activity activity, IDialogListener listener) {
        // Each call replaces the kept dialog, so onDestroy can dismiss only the latest one.
        exitActivity = activity;
        // The dialog is shown at once. The listener is called only from a button press, so closing
        // the dialog any other way calls neither method.
        exitDialog = new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> listener.onConfirm())
                .setNegativeButton("取消", (dialog, which) -> listener.onCancel())
                .show();
    }
}
