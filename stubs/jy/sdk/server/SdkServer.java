/*
 * Every request, whatever its HTTP method, is parsed as a URL-encoded form, stored with its path
 * in the public requests list for tests to read, and answered under the server's lock. The reply
 * is always HTTP 200, so a refused call shows only in the JSON status field.
 */
package jy.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the JY SDK server (config, sign-in, billing, data points), not the real one. It keeps
 * everything in memory, prints each request and answers form posts with JSON {"status", "msg", ...}.
 * Payments are never made here: an order stays unpaid until a test calls markPaid.
 * Alone: java stubs/jy/sdk/server/SdkServer.java PORT APPID...
 */
public class SdkServer {
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> appIds;
    private final Map<String, String> members = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Boolean> ordersPaid = new HashMap<>();
    private final HttpServer http;

    public SdkServer(int port, String... appIds) throws IOException {
        this.appIds = new HashSet<>(Arrays.asList(appIds));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        new SdkServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("SdkServer on 127.0.0.1:" + args[0]);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void markPaid(String orderId) {
        ordersPaid.put(orderId, true);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                fields.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        fields.put("path", path);
        requests.add(fields);
        String answer = answer(path, fields);
        System.out.println("SdkServer " + path + " " + fields + " -> " + answer);
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String path, Map<String, String> fields) {
        String appId = fields.get("appId");
        switch (path) {
            case "/init":
                if (!appIds.contains(appId)) {
                    return json("1", "unknown appId: " + appId);
                }
                return json("0", "ok", "querySum", 5, "advUseAccountSwitch", true, "advTTRegUseAccountSwitch", true,
                        "payTypeSwitch", true, "payTypeName", "jypay");
            case "/login":
                String deviceId = fields.get("deviceId");
                if (deviceId == null || deviceId.isEmpty()) {
                    return json("1", "no device id");
                }
                boolean register = !members.containsKey(deviceId);
                if (register) {
                    members.put(deviceId, String.valueOf(10001 + members.size()));
                }
                String sid = UUID.randomUUID().toString();
                sessions.put(sid, members.get(deviceId));
                return json("0", "ok", "sid", sid, "memberId", members.get(deviceId), "register", register);
            case "/logout":
                sessions.remove(fields.get("sid"));
                return json("0", "ok");
            case "/order":
                int price = fields.containsKey("totalPrice") ? Integer.parseInt(fields.get("totalPrice")) : 0;
                if (price < 1) {
                    return json("1", "bad price: " + price);
                }
                String orderId = "JY" + (1000 + ordersPaid.size());
                ordersPaid.put(orderId, false);
                return json("0", orderId);
            case "/pay":
                return json("0", "ok", "payType", "alipay");
            case "/payQuery":
                Boolean paid = ordersPaid.get(fields.get("orderId"));
                return json(paid == null ? "PYM_SCS_01" : paid ? "PYM_SCS_00" : "PYM_SCS_02", "");
            case "/channel":
                return json("0", fields.get("platformName") + "_" + fields.get("platformChannel"));
            default:
                return json("0", "ok");
        }
    }

    private static String json(String status, String msg, Object... more) {
        StringBuilder json = new StringBuilder("{\"status\":\"" + status + "\",\"msg\":" + quote(msg));
        for (int i = 0; i < more.length; i += 2) {
            Object value = more[i + 1];
            json.append(",\"").append(more[i]).append("\":").append(value instanceof String ? quote((String) value) : value);
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
