// Stand-in for the security server that MasAuth calls (moapi/mas/auth, moapi/com/svrpolicy, moapi/mas/detect, moapi/com/selfcheck); tests start it on a free local port.
package com.eldelor.coreshield.coremas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers the JSON bodies the protocol classes POST. Auth issues a token per device; the policy sends the lists
 * below; detect checks the token against the device and the app file hash against the first one reported for that
 * app version (another hash is tampering); self-check reports are kept and get a receipt.
 */
public class SecurityServerStandIn {

    /** Policy: files whose presence marks a rooted device, black-listed app packages, unsupported models. */
    public final List<String> rootedFiles = new CopyOnWriteArrayList<>();
    public final List<String> blackApps = new CopyOnWriteArrayList<>();
    public final List<String> blackDevices = new CopyOnWriteArrayList<>();
    /** "Y": the app's file hash is verified (detect); "N": the module is off for this app. */
    public volatile String moduleUse = "Y";
    public volatile String bypass = "B";
    /** Self-check reports received, as sent. */
    public final List<JSONObject> selfchecks = new CopyOnWriteArrayList<>();

    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> fileHashes = new ConcurrentHashMap<>();
    private final HttpServer server;

    public SecurityServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/moapi/", this::handle);
        server.start();
    }

    /** Base URL for MasAuth (the "coremas.url" system property). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            JSONObject req = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer = answer(exchange.getRequestURI().getPath(), req);
            status = answer == null ? 404 : 200;
            body = answer == null ? "" : answer.toString();
        } catch (JSONException e) {
            body = "{\"resultCode\":\"AMM0209\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, JSONObject req) throws JSONException {
        String udid = req.optString("udid");
        if (udid.isEmpty() || req.optString("appId").isEmpty() || !"MAS".equals(req.optString("appModule"))) {
            return result("AMM0209");
        }
        switch (path) {
            case "/moapi/mas/auth": {
                String token = UUID.randomUUID().toString();
                tokens.put(token, udid);
                return result("AMM0100").put("moduleUse", moduleUse)
                        .put("data", new JSONObject().put("appAuthToken", token));
            }
            case "/moapi/com/svrpolicy":
                return result("AMM0410").put("data", new JSONObject().put("bypass", bypass)
                        .put("detectPattern", new JSONArray(rootedFiles))
                        .put("blackApp", new JSONArray(blackApps))
                        .put("blackDevice", new JSONArray(blackDevices)));
            case "/moapi/mas/detect":
                return result(detect(udid, req));
            case "/moapi/com/selfcheck":
                selfchecks.add(req);
                return result("AMM0500").put("data", new JSONObject().put("receiptNo", selfchecks.size()));
            default:
                return null;
        }
    }

    private String detect(String udid, JSONObject req) {
        String token = req.optString("appAuthToken");
        String hash = req.optString("appFileHash");
        if (token.isEmpty()) {
            return "AMM0337";
        }
        if (!udid.equals(tokens.get(token))) {
            return "AMM0309";
        }
        if (hash.isEmpty()) {
            return "AMM0209";
        }
        String known = fileHashes.putIfAbsent(req.optString("appId") + "/" + req.optString("appVersion"), hash);
        return known == null || known.equals(hash) ? "AMM0300" : "AMM0339";
    }

    private static JSONObject result(String code) throws JSONException {
        return new JSONObject().put("resultCode", code);
    }
}
