/*
 * Drives the push flow end to end under Robolectric. The test console logs in and sends messages,
 * the push library posts notifications under tag "fcm" and stores each message, and the list and
 * detail screens read those rows back. Tapping a notification starts MainActivity with the
 * message's extras, and a link in the EXT field decides which page its WebView loads. Each test
 * starts from setUp's Wi-Fi connection, and idle() must run after each click so work posted to the
 * main looper finishes before asserting.
 */
package kr.co.mivanex.gift.m.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import kr.co.mivanex.gift.m.AppStartTest;
import kr.co.mivanex.gift.m.MainActivity;
import kr.co.mivanex.gift.m.R;
import kr.co.mivanex.gift.m.push.db.DBUtils;
import kr.co.mivanex.gift.m.stub.WebServerStandIn;
import m.client.push.library.PushManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reports an active, connected Wi-Fi network so code that checks connectivity before
        // sending or fetching goes ahead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Runs everything queued on the paused main looper. Clicks and broadcasts post their work
     * there, so an assert made without this would see the state from before that work ran.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in with the console's prefilled fields and fails at once unless the success toast
     * appears, so every test that needs a registered device starts from the same point.
     */
    private LoginActivity loggedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_login).performClick();
        idle();
        assertEquals("로그인 성공!", ShadowToast.getTextOfLatestToast());
        return login;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void messageSentFromTestScreenArrivesIsStoredNotifiesAndIsListed() throws Exception {
        LoginActivity login = loggedIn();
        // A successful login reveals the send panel; the console test checks that it stays GONE
        // after a refused login.
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_send).getVisibility());
        login.findViewById(R.id.button_send1).performClick();
        idle();

        // The first message is posted under tag "fcm" with id 1, and its seqno "1" is recorded in
        // the library's "confirmed" set.
        Notification notification = shadowOf(notifications).getNotification("fcm", 1);
        assertEquals("일반 알림", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("메시지 테스트", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(app.getSharedPreferences("push_library", 0).getStringSet("confirmed", null).contains("1"));
        // Sending the content intent plays the part of a tap. The started intent carries the raw
        // EXT, TITLE, ENCRYPT flag and PUSH_TYPE for MainActivity to act on; EXT holds its own
        // text, separate from the notification body.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("0|메세지 테스트", opened.getStringExtra("EXT"));
        assertEquals("일반 알림", opened.getStringExtra("TITLE"));
        assertEquals("N", opened.getStringExtra("ENCRYPT"));
        assertEquals("FCM", opened.getStringExtra("PUSH_TYPE"));

        login.findViewById(R.id.button_list).performClick();
        // The list screen is built from the intent the console started, so it opens exactly as the
        // button opens it.
        PushListActivity list = Robolectric.buildActivity(PushListActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        View row = listView.getAdapter().getView(0, null, listView);
        // A row's title comes from the second "|" field of EXT, and its message shows the payload
        // exactly as sent.
        String sent = "{\"title\":\"일반 알림\",\"body\":\"메시지 테스트\"}";
        assertEquals("메세지 테스트", text(row, R.id.listitem_textiew_title));
        assertEquals(sent, text(row, R.id.listitem_textiew_message));
        listView.performItemClick(row, 0, 0);
        // Clicking the row opens the detail screen with the same title and the full payload.
        PushDetailActivity detail = Robolectric.buildActivity(PushDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("메세지 테스트", text(detail.getWindow().getDecorView(), R.id.text_detail_title));
        assertEquals(sent, text(detail.getWindow().getDecorView(), R.id.text_detail_message));
    }

    @Test
    public void tappedPushLoadsItsLinkInTheMainScreenAndAPushWithoutOneLeavesThePage() throws Exception {
        // Starts from cleared app state and a local web server, so the WebView's start page and
        // the pushed link are both served locally.
        AppStartTest.freshAppState();
        WebServerStandIn.start(app.getString(R.string.API_USER), app.getString(R.string.API_KEY));
        String server = "http://127.0.0.1:" + WebServerStandIn.PORT;
        loggedIn();
        // EXT "1|title|image|link" is type 1, with an image URL in the third field and a link in
        // the fourth, both on the local server.
        PushManager.getInstance().sendPushMessage(app, "{\"title\":\"행사\",\"body\":\"봄 행사 안내\"}",
                "1|봄 행사|" + server + "/img/spring.png|" + server + "/event/spring", "10000000008", "PUBLIC");
        // Delivery runs off the main thread, so the test polls until the notification is posted.
        AppStartTest.await(() -> shadowOf(notifications).size() == 1);
        shadowOf(notifications).getNotification("fcm", 1).contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();

        // A MainActivity launched cold by the tap loads the link instead of its start page.
        WebView started = Robolectric.buildActivity(MainActivity.class, tapped).setup().get().findViewById(R.id.webview);
        assertEquals(server + "/event/spring", shadowOf(started).getLastLoadedUrl());
        // A MainActivity that is already running gets the tap through onNewIntent. Type 0 with no
        // link leaves the current page, while the original EXT navigates to the link.
        ActivityController<MainActivity> open = Robolectric.buildActivity(MainActivity.class).setup();
        WebView webView = open.get().findViewById(R.id.webview);
        String startPage = shadowOf(webView).getLastLoadedUrl();
        open.newIntent(new Intent(tapped).putExtra("EXT", "0|공지"));
        assertEquals(startPage, shadowOf(webView).getLastLoadedUrl());
        open.newIntent(tapped);
        assertEquals(server + "/event/spring", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void consoleAsksForAnIdRegistersTheEnteredNameResetsTheBadgeAndAfterUnregisteringNothingArrives() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_id)).setText("");
        login.findViewById(R.id.button_login).performClick();
        idle();
        assertEquals("아이디를 입력하세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.layout_send).getVisibility());

        login = loggedIn();
        // Login registers the prefilled name as CNAME. Registering again with edit_pw filled
        // replaces it, because this console reads the name from that field.
        assertEquals("홍길동", app.getSharedPreferences("push_library", 0).getString("CNAME", null));
        ((TextView) login.findViewById(R.id.edit_pw)).setText("김철수");
        login.findViewById(R.id.button_regist).performClick();
        idle();
        assertEquals("김철수", app.getSharedPreferences("push_library", 0).getString("CNAME", null));
        login.findViewById(R.id.button_initBadgeNo).performClick();
        idle();
        assertEquals("Badge Number 초기화 성공 !", ShadowToast.getTextOfLatestToast());
        // Resetting the badge stores "0" as deviceBadge.
        assertEquals("0", app.getSharedPreferences("push_library", 0).getString("deviceBadge", null));

        // After unregistering, a console send must produce neither a notification nor a stored
        // row.
        login.findViewById(R.id.button_del).performClick();
        idle();
        assertEquals("해제 성공!", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.button_send1).performClick();
        idle();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, DBUtils.getDbOpenHelper(app).getPushAppMassageALL().getCount());
    }

    @Test
    public void imagePushShowsThePictureAndFallsBackToPlainNotificationWhenItFails() throws Exception {
        WebServerStandIn.start(app.getString(R.string.API_USER), app.getString(R.string.API_KEY));
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket right away leaves a port that
        // refuses connections, so the second image download fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        loggedIn();
        // Type 4 carries an image URL in the third field. The first points at the local server and
        // the second at the closed port.
        PushManager.getInstance().sendPushMessage(app, "{\"title\":\"이미지 알림\",\"body\":\"사진\"}",
                "4|이미지|http://127.0.0.1:" + WebServerStandIn.PORT + "/img/push.png", "10000000008", "PUBLIC");
        PushManager.getInstance().sendPushMessage(app, "{\"title\":\"이미지 알림\",\"body\":\"없는 사진\"}",
                "4|이미지|http://127.0.0.1:" + closedPort + "/img/push.png", "10000000008", "PUBLIC");
        AppStartTest.await(() -> shadowOf(notifications).size() == 2);

        // Ids follow send order. The fetched image gives a BigPictureStyle notification, while the
        // failed one falls back to BigTextStyle with the body text and still opens MainActivity
        // when tapped.
        Notification picture = shadowOf(notifications).getNotification("fcm", 1);
        assertEquals(Notification.BigPictureStyle.class.getName(), picture.extras.getString(Notification.EXTRA_TEMPLATE));
        Notification plain = shadowOf(notifications).getNotification("fcm", 2);
        assertEquals(Notification.BigTextStyle.class.getName(), plain.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("없는 사진", plain.extras.getString(Notification.EXTRA_TEXT));
        plain.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webPushFetchesItsTextFillsTheVariablesStoresAndShowsIt() throws Exception {
        // Serves a text body on a free local port as the page a TYPE "R" push points to; the body
        // holds the %VAR1% and %VAR2% placeholders.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            byte[] text = "0|%VAR1%님, %VAR2% 쿠폰".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, text.length);
            exchange.getResponseBody().write(text);
            exchange.close();
        });
        page.start();
        try {
            // aps.alert holds the notification text, and mps holds seqno 7, TYPE "R", the
            // "|"-separated VAR values and the page URL in EXT.
            JSONObject payload = new JSONObject().put("aps", new JSONObject().put("alert", "안내"))
                    .put("mps", new JSONObject().put("seqno", "7").put("TYPE", "R").put("VAR", "김|US$5")
                            .put("EXT", "http://127.0.0.1:" + page.getAddress().getPort() + "/notice"));
            // Broadcasting the arrival action to this package hands the library a received
            // message. The page fetch runs off the main thread, so the test then waits for the
            // notification.
            app.sendBroadcast(new Intent(app.getPackageName() + ".GCM_MESSAGE_ARRIVED").setPackage(app.getPackageName())
                    .putExtra("ORIGINAL_PAYLOAD_BYTES", payload.toString().getBytes()).putExtra("JSON", payload.toString()).putExtra("PSID", "p"));
            AppStartTest.await(() -> shadowOf(notifications).size() == 1);
        } finally {
            // Stopping in finally frees the port even when the wait times out.
            page.stop(0);
        }
        Cursor row = DBUtils.getDbOpenHelper(app).getPushAppMassageALL();
        row.moveToFirst();
        // VAR "김|US$5" fills %VAR1% with 김 and %VAR2% with US$5, which gives "0|김님, US$5 쿠폰". The
        // "$" checks that values are inserted literally and not read as regex group references.
        assertEquals("0|김님, US$5 쿠폰", row.getString(row.getColumnIndex("extdata")));
        // The notification id is seqno 7. With a plain string alert, the title falls back to the
        // app name.
        Notification notification = shadowOf(notifications).getNotification("fcm", 7);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("안내", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void listShowsPlainAndLinkMessagesNewestFirstAndOpensTheLinkOrTheDetailWithItsImage() throws Exception {
        WebServerStandIn.start(app.getString(R.string.API_USER), app.getString(R.string.API_KEY));
        String server = "http://127.0.0.1:" + WebServerStandIn.PORT;
        // Rows are inserted straight into the database without delivery, so only the list's
        // filtering, ordering and click handling are tested.
        DBUtils db = DBUtils.getDbOpenHelper(app);
        db.insertPushMSG("1", "{\"MESSAGE\":\"첫 소식\"}", "0|공지", "N");
        // Row 2 is type 2 and row 3 has no MESSAGE key. The expected count of three shows that
        // both are left out of the list.
        db.insertPushMSG("2", "{\"MESSAGE\":\"웹\"}", "2|웹페이지|" + server + "/img/w.png|" + server + "/web", "N");
        db.insertPushMSG("3", "{\"title\":\"MESSAGE 없음\"}", "0|빠짐", "N");
        db.insertPushMSG("4", "{\"MESSAGE\":\"행사 안내\"}", "1|행사|" + server + "/img/e.png|" + server + "/event", "N");
        db.insertPushMSG("5", "{\"MESSAGE\":\"사진 소식\"}", "1|사진|" + server + "/img/p.png", "N");

        PushListActivity list = Robolectric.buildActivity(PushListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        assertEquals(3, listView.getAdapter().getCount());
        // Newest first gives rows 5, 4 and 1. Titles come from EXT's second field and messages
        // from MESSAGE.
        String[][] shown = {{"사진", "사진 소식"}, {"행사", "행사 안내"}, {"공지", "첫 소식"}};
        for (int i = 0; i < shown.length; i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            assertEquals(shown[i][0], text(row, R.id.listitem_textiew_title));
            assertEquals(shown[i][1], text(row, R.id.listitem_textiew_message));
        }
        // Position 1 is row 4, a type 1 message with a link in EXT's fourth field, so clicking it
        // fires a view intent for that link.
        listView.performItemClick(null, 1, 0);
        Intent link = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server + "/event", link.getDataString());

        // Position 0 is row 5, which has only an image URL, so it opens the detail screen. The
        // image view becomes visible once the picture loads from the local server.
        listView.performItemClick(null, 0, 0);
        PushDetailActivity detail = Robolectric.buildActivity(PushDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("사진 소식", text(detail.getWindow().getDecorView(), R.id.text_detail_message));
        View image = detail.findViewById(R.id.image_detail_img);
        AppStartTest.await(() -> image.getVisibility() == View.VISIBLE);
    }
}
