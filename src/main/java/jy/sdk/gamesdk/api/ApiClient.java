/*
 * Sends form-encoded POSTs to the SDK server and turns each reply into a JSONObject. post queues
 * the work on one daemon background thread, so requests leave in the order they were posted.
 * commonHttp merges the common fields with the call's own fields, sends them and reads the whole
 * body. The result, or a built failure object, reaches the callback through a Handler on the main
 * looper. sdkDataUpload and sdkPayQuery are thin wrappers around post.
 */
package jy.sdk.gamesdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.PhoneInfo;
import jy.sdk.gamesdk.entity.DataInfo;

/**
 * 与 SDK 服务端通讯：表单 POST，应答为 JSON {"status", "msg", ...}
 */
public class ApiClient {
    private static final String TAG = "jy_sdk";
    private static final ApiClient instance = new ApiClient();
    /**
     * A single thread keeps requests in order; it is a daemon so a pending request does not keep
     * the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "jy_api");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Bound to the main looper when the singleton is built, so callbacks run on the main thread
     * whichever thread called post.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * 键值对成表，值为 null 的字段不发送
     */
    public static Map<String, String> fields(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        // Reads the arguments two at a time, e.g. ("a", "1", "b", null) gives {a=1, b=null}, and a
        // repeated key keeps its last value. The argument count must be even, otherwise
        // keyValues[i + 1] runs past the end.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * 同步请求，带上公共参数，返回应答文本
     */
    public String commonHttp(String url, Map<String, String> body) throws IOException {
        // The common fields go in first and body is added over them, so a body key with the same
        // name wins.
        Map<String, String> all = fields("appId", ApiConstants.getSetting("JY_APPID"),
                "channel", ApiConstants.getSetting("JY_CHANNEL"),
                "subChannel", ApiConstants.getSetting("JY_SUBCHANNEL"),
                "customChannel", INFChannel.getCustomChannel(),
                "oaid", PhoneInfo.getOaid(),
                "otherSubServerInfo", INFChannel.getOtherSubServerInfo());
        all.putAll(body);
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : all.entrySet()) {
            // Null values are skipped here rather than in fields, e.g. a null oaid before it is
            // known or a null sid before login.
            if (field.getValue() != null) {
                // The & separator is added only once the form is non-empty, so the first field
                // sent has none. Both key and value are percent-encoded as UTF-8.
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Allows 10 s to connect and 10 s per read; a timeout surfaces as an IOException,
            // which post turns into status "-1".
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // getInputStream throws for HTTP error codes, so a 4xx or 5xx reply also ends in
            // post's failure branch.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return answer.toString("UTF-8");
        } finally {
            // Runs on failure too, so the connection is released either way.
            connection.disconnect();
        }
    }

    /**
     * 在后台线程请求，在主线程回调；callBack 可为 null
     */
    public void post(String path, Map<String, String> body, IApiCallBack callBack) {
        executor.execute(() -> {
            JSONObject json;
            try {
                // Any exception ends up in the catch, whether from the network or from parsing;
                // the reply must be a JSON object.
                json = new JSONObject(commonHttp(ApiConstants.getUrl(path), body));
            } catch (Exception e) {
                Log.w(TAG, "请求失败：" + path, e);
                // A failure becomes {"status":"-1","msg":exception text}, so callers handle it
                // with the same status check they use for a refusal from the server.
                json = new JSONObject(fields("status", "-1", "msg", String.valueOf(e)));
            }
            if (callBack != null) {
                // A separate local is needed because json is assigned on two paths, and the lambda
                // can capture only effectively final locals.
                JSONObject answer = json;
                mainHandler.post(() -> callBack.onFinish(answer));
            }
        });
    }

    public void sdkDataUpload(Context context, DataInfo info) {
        // Sends the four DataInfo fields as strings with no callback; a null msg or packageName is
        // left out of the form.
        post(ApiConstants.DATA, fields("type", String.valueOf(info.type), "code", String.valueOf(info.code),
                "msg", info.msg, "packageName", info.packageName), null);
    }

    public void sdkPayQuery(Context context, String orderId, IApiCallBack callBack) {
        // The caller's callback gets the raw reply on the main thread.
        post(ApiConstants.PAY_QUERY, fields("orderId", orderId), callBack);
    }
}
