// Stand-in for the app's web server (pages, splash image, device registration, signed downloads, beacon endpoints) on 127.0.0.1:18080.
package kr.co.mivanex.gift.m.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers from what it is sent: pages for any other GET path, the splash image JSON, device
 * registration and file downloads checked against the HMAC signature made with the API secret,
 * beacon scans, the coupon for the last beacon seen, and coupon issue once per member.
 * requests() lists "METHOD path" of everything received and "registered UUID PUSH_AGREE_YN" of
 * each validly signed registration.
 */
public class WebServerStandIn {
    public static final int PORT = 18080;
    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        PAGES.put("", "홈");
        PAGES.put("app/guide", "앱 이용 안내");
        PAGES.put("app/notiSetting", "알림 설정");
        PAGES.put("member/login", "로그인");
        PAGES.put("coupon/my", "내 쿠폰");
    }

    private static WebServerStandIn running;

    private final Map<String, String> secrets = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> issued = new HashSet<>();
    private String lastBeacon;

    /** Starts the server once per process; apiUser/secret are the app's signing pair. */
    public static synchronized WebServerStandIn start(String apiUser, String secret) throws IOException {
        if (running == null) {
            running = new WebServerStandIn();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", running::handle);
            server.start();
        }
        running.secrets.put(apiUser, secret);
        return running;
    }

    public List<String> requests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(body.startsWith("{") ? null : body));
        requests.add(exchange.getRequestMethod() + " " + path);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        try {
            if (path.endsWith("/app/splashImage")) {
                json(exchange, 200, "{\"result_code\":\"0000\",\"result_message\":\"OK\",\"baseUrl\":\"" + base
                        + "\",\"imgPath\":\"img/splash.png\",\"imageUrl\":\"" + base + "img/splash.png\"}");
            } else if (path.endsWith("/confirmDevice")) {
                boolean valid = signed(params, "/confirmDevice") && params.containsKey("DEVICE_UUID");
                if (valid) {
                    requests.add("registered " + params.get("DEVICE_UUID") + " " + params.get("PUSH_AGREE_YN"));
                }
                json(exchange, 200, "{\"response\":{\"error\":{\"code\":\"" + (valid ? "0000" : "1111") + "\",\"msg\":\""
                        + (valid ? "registered " + params.get("DEVICE_UUID") : "invalid signature") + "\"}}}");
            } else if (path.startsWith("/file/")) {
                if (signed(params, base + path.substring(1))) {
                    send(exchange, 200, "application/octet-stream", ("file " + params.get("FILE_NM") + " " + params.get("C_CD")
                            + "/" + params.get("FILE_NO") + "/" + params.get("SEQ_NO")).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 403, "text/plain", "invalid signature".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.endsWith("/beacon/scan")) {
                JsonObject scan = new Gson().fromJson(body, JsonObject.class);
                boolean valid = scan != null && scan.has("indata");
                if (valid) {
                    lastBeacon = scan.get("indata").getAsString();
                }
                json(exchange, 200, "{\"result_code\":\"" + (valid ? "0000" : "9999") + "\",\"result_message\":\""
                        + (valid ? "saved" : "no indata") + "\"}");
            } else if (path.endsWith("/beacon/couponInfo")) {
                couponInfo(exchange, base);
            } else if (path.contains("/beacon/coupon/")) {
                String[] parts = path.substring(path.indexOf("/beacon/coupon/") + 15).split("/");
                boolean first = issued.add(parts[0] + "/" + parts[1]);
                json(exchange, 200, first
                        ? "{\"resultCode\":\"0000\",\"resultMessage\":\"OK\",\"data\":{\"ResultCode\":\"0000\",\"ResultMsg\":\"issued\","
                        + "\"seqNumber\":\"" + issued.size() + "\",\"list\":\"" + parts[1] + "\",\"publishCpnNo\":\"P" + issued.size() + "\"}}"
                        : "{\"resultCode\":\"0004\",\"resultMessage\":\"이미 받은 쿠폰입니다.\"}");
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", png());
            } else {
                String page = path.replaceFirst("^/((dev|stg|stgaws)/)?", "");
                String title = PAGES.getOrDefault(page, page);
                send(exchange, 200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>"
                        + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void couponInfo(HttpExchange exchange, String base) throws IOException {
        if (lastBeacon == null) {
            json(exchange, 200, "{\"resultCode\":\"1001\",\"resultMessage\":\"no beacon\"}");
            return;
        }
        String code = "C" + Integer.toHexString(lastBeacon.hashCode());
        json(exchange, 200, "{\"resultCode\":\"0000\",\"resultMessage\":\"OK\",\"data\":{\"imgUrlPath\":\"" + base + "img/" + code
                + ".png\",\"couponCode\":\"" + code + "\",\"couponName\":\"매장 쿠폰 " + code + "\",\"couponSalePrice\":\"1000\","
                + "\"couponSettlePrice\":\"9000\",\"couponProductPrice\":\"10000\",\"divcd\":\"B\",\"brandName\":\"매장\"}}");
    }

    /** True when "signature" is the app's HMAC of api_username + timestamp + signedPath. */
    private boolean signed(Map<String, String> params, String signedPath) {
        String secret = secrets.get(params.get("api_username"));
        if (secret == null || params.get("signature") == null) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((params.get("api_username") + params.get("timestamp") + signedPath).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(params.get("signature"));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static void json(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A 1x1 grey PNG. */
    private static byte[] png() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
