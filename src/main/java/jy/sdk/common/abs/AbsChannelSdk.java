/*
 * Template for a channel: each public entry point forwards to a protected abstract hook, so a
 * subclass supplies the channel-specific work while callers see one API. Settings are read as
 * strings from the application's meta-data through ApiConstants.getSetting. pay is the exception
 * to plain forwarding: it first creates an order on the server and calls payChannel only after the
 * order number has been stored in the params.
 */
package jy.sdk.common.abs;

import android.app.Activity;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.abs.innercallbacks.IinitListener;
import jy.sdk.common.abs.innercallbacks.IloginStateListener;
import jy.sdk.common.abs.innercallbacks.IpayListener;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * 渠道的基类：壳经由这里的公开方法调用各渠道的实现
 */
public abstract class AbsChannelSdk {
    public static final String TAG = "jy_sdk";

    public String getJy_channelId() {
        // Returns the int meta-data as text, e.g. 1 becomes "1"; an absent key gives "".
        return ApiConstants.getSetting("JY_CHANNEL");
    }

    public String getJy_AppId() {
        return ApiConstants.getSetting("JY_APPID");
    }

    public String getJy_subChannelId() {
        return ApiConstants.getSetting("JY_SUBCHANNEL");
    }

    public void init(Activity activity, IinitListener listener) {
        initChannel(activity, listener);
    }

    public void login(Activity activity, IloginStateListener listener) {
        loginChannel(activity, listener);
    }

    public void logout(Activity activity, boolean sdk) {
        logoutChannel(activity, sdk);
    }

    public void submitData(Activity activity, JyUserExtraData data) {
        submitChannelData(activity, data);
    }

    /**
     * 先在服务端创建聚游订单，订单号放进 params 后交给渠道支付
     */
    public void pay(Activity activity, JyPayParams params, IpayListener listener) {
        // The order request runs off the main thread and the lambda runs later on the main thread,
        // so pay returns before payChannel is reached.
        ApiClient.getInstance().post(ApiConstants.ORDER, ApiClient.fields(
                "productId", params.getProductId(),
                "productName", params.getProductName(),
                "totalPrice", String.valueOf(params.getTotalPrice()),
                "buyNum", String.valueOf(params.getBuyNum())), json -> {
            // Status "0" means the order was made and msg holds its number. Any other status,
            // including the "-1" that ApiClient builds when the request itself failed, sends msg
            // straight to the game and skips the channel.
            if ("0".equals(json.optString("status"))) {
                params.setJyOrder(new JyPayParams.JyOrder(json.optString("msg")));
                payChannel(activity, params, listener);
            } else {
                listener.onPayFail(json.optString("msg"));
            }
        });
    }

    public boolean exit(Activity activity, IDialogListener listener) {
        return exitChannel(activity, listener);
    }

    protected abstract void initChannel(Activity activity, IinitListener initListener);

    protected abstract void loginChannel(Activity activity, IloginStateListener listener);

    protected abstract void logoutChannel(Activity activity, boolean sdk);

    protected abstract void submitChannelData(Activity activity, JyUserExtraData data);

    protected abstract void payChannel(Activity activity, JyPayParams params, IpayListener listener);

    protected abstract boolean exitChannel(Activity activity, IDialogListener listener);

    protected abstract String getChannelVersion();
}
