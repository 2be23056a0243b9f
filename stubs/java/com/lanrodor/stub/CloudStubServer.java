package com.lanrodor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's cloud REST server, which is not available here: a small HTTP server on
 * loopback (the JDK's com.sun.net.httpserver) serving every route the app posts to. It keeps each
 * JSON body it receives, per route, and answers from what it holds: the tokens it issued, the
 * mode stored for a device, the number of knock entries it accepted.
 */
public final class CloudStubServer {
    public static final String[] ROUTES = {"/v1/auth/register", "/api/v1/collect", "/api/v1/event", "/api/v1/ingest",
            "/api/v1/feedback", "/api/v1/blocked", "/api/v1/device/register", "/api/v1/policy"};

    private final HttpServer server;
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final Map<String, String> userTokens = new HashMap<>();
    private final Map<String, String> modes = new HashMap<>();
    private final Map<String, Integer> knocks = new HashMap<>();
    private final AtomicInteger issued = new AtomicInteger();

    public CloudStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String route : ROUTES) server.createContext(route, this::handle);
        server.start();
    }

    /** http://127.0.0.1:port, the value for the app's api_base setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The mode the policy route answers for this device (default v2). */
    public synchronized void setMode(String device, String mode) {
        modes.put(device, mode);
    }

    public synchronized List<JSONObject> received(String route) {
        return new ArrayList<>(received.getOrDefault(route, new ArrayList<>()));
    }

    private void handle(HttpExchange ex) throws IOException {
        String route = ex.getHttpContext().getPath();
        int status = 200;
        String answer;
        try {
            JSONObject body = new JSONObject(read(ex.getRequestBody()));
            answer = answer(route, body).toString();
        } catch (Exception e) {
            status = 400;
            answer = "{\"ok\":false,\"error\":\"bad request\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String route, JSONObject body) throws Exception {
        received.computeIfAbsent(route, k -> new ArrayList<>()).add(body);
        JSONObject out = new JSONObject().put("ok", true);
        switch (route) {
            case "/v1/auth/register": {
                String phone = body.optString("phone");
                if (phone.isEmpty()) return out.put("ok", false);
                return out.put("token", userTokens.computeIfAbsent(phone, p -> "user-" + issued.incrementAndGet()));
            }
            case "/api/v1/device/register":
                return out.put("device_token", deviceTokens.computeIfAbsent(body.optString("device"), d -> "device-" + issued.incrementAndGet()));
            case "/api/v1/policy":
                return out.put("mode", modes.getOrDefault(body.optString("device"), "v2"));
            case "/api/v1/collect":
                // Events count only from a device this server registered.
                return out.put("ok", deviceTokens.containsKey(body.optString("device")));
            case "/api/v1/ingest": {
                String device = body.getJSONObject("device").optString("token");
                int count = body.getJSONArray("knocks").length();
                knocks.merge(device, count, Integer::sum);
                return out.put("data", new JSONObject().put("accepted",
                        new JSONObject().put("knocks", count).put("total", knocks.get(device))));
            }
            case "/api/v1/feedback":
                return out.put("ok", body.optString("content").trim().length() >= 3);
            default:
                return out;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n = in.read(chunk); n >= 0; n = in.read(chunk)) buf.write(chunk, 0, n);
        return buf.toString("UTF-8");
    }

    /** Runs the server on loopback until the process is stopped; the port is the first argument (default 8088). */
    public static void main(String[] args) throws IOException {
        CloudStubServer s = new CloudStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("cloud stub on " + s.baseUrl());
    }
}
