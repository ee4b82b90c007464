/*
 * Callbacks from SdkApi to a channel, finer-grained than the game's. Login reports sid and
 * memberId with a separate registration event, and pay can end in onPayQuery instead of a final
 * result.
 */
package jy.sdk.gamesdk;

import java.util.Map;

/**
 * SDK 核心回调给渠道的接口
 */
public interface ISdkApi {
    interface IJyInitListener {
        void initSuc(Map<String, String> map);

        void initFailed(String msg);
    }

    interface IJyLoginListener {
        void onLoginSuc(String sid, String memberId);

        void onLoginFailed(String msg);

        void onLogout(boolean sdk);

        /**
         * 新设备或新账号注册，type 为注册方式，如 "fast"
         */
        void onReg(String type, String memberId);
    }

    interface IJyPayListener {
        void onPaySuc(String msg);

        void onPayFail(String msg);

        /**
         * 支付已发起，结果要向服务端查询
         */
        void onPayQuery(String orderId, String payType);
    }
}
