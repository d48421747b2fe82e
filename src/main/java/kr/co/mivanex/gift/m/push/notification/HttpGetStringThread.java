/*
 * Runs one blocking HTTP request off the calling thread and posts exactly one message through the
 * Handler, so the text reaches the handler's thread whether the fetch worked or not.
 */
package kr.co.mivanex.gift.m.push.notification;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the text at a URL and hands it to the handler as what 0, obj the text (null when the
 * fetch fails).
 */
public class HttpGetStringThread extends Thread {
    private final Handler handler;
    private final String url;

    public HttpGetStringThread(Handler handler, String url) {
        this.handler = handler;
        this.url = url;
    }

    @Override
    public void run() {
        String text = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The stream closes on leaving the block, and the finally disconnects even when
            // reading throws.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // The bytes are decoded as UTF-8, whatever charset the response declares.
                text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // The error is only logged and text stays null, for example on a 404, where
            // getInputStream throws.
            e.printStackTrace();
        }
        handler.sendMessage(handler.obtainMessage(0, text));
    }
}
