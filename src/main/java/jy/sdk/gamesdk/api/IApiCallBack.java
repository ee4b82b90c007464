package jy.sdk.gamesdk.api;

import org.json.JSONObject;

public interface IApiCallBack {
    /**
     * 在主线程回调服务端的应答 {"status", "msg", ...}；请求失败时 status 为 "-1"
     */
    void onFinish(JSONObject json);
}
