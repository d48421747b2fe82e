/*
 * Exercises the CatchLoc client library under Robolectric against a local CatchLocServer whose
 * members, locations, shop lists and call log the tests inspect. setUp starts a fresh server,
 * points the library at it through the catchloc.api.url and catchloc.attach.url system properties,
 * and resets static state the library keeps between tests. Most tests call start() first, which
 * signs a member up and stops at the server's refused licence. Later steps therefore either write
 * what a licensed install holds via licensed() or call the lower-level methods the licence gate
 * would run. Work on other threads is awaited by sleeping and idling the main looper.
 */
package com.renlavel.android.catchloc.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import catchloc.CatchLocServer;
import kr.co.mivanex.gift.m.receiver.processTimerReceiver;

@RunWith(RobolectricTestRunner.class)
public class CatchlocLibsTest {
	private CatchLocServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Each test gets a new server with empty members, locations and call log.
		server = new CatchLocServer().start();
		System.setProperty("catchloc.api.url", server.url());
		System.setProperty("catchloc.attach.url", server.attachUrl());
		app = RuntimeEnvironment.getApplication();
		// the package keeps these in static fields, which outlive a test
		MyLocationUpdater.lastLocation = null;
		CommonUtil.beaconService = null;
		ApiComm.familyGroups = null;
		Common.SERVER_SETTINGS.beaconUuids.clear();
		ManageBeaconService.geofenceInfos.clear();
		ManageBeaconService.zoneBeacons.clear();
		ManageBeaconService.actionBeacons.clear();
	}

	@After
	public void tearDown() {
		System.clearProperty("catchloc.api.url");
		System.clearProperty("catchloc.attach.url");
		server.stop();
	}

	private CatchLocResult start() {
		// The 30 passed here is the interval the server later records as the member's
		// location_interval.
		return CatchlocLibs.startCatchLoc(app, "PARTNER-KEY", "GROUP-1", "홍길동", "01012345678", "REQ-1", 30, true);
	}

	private SharedPreferences prefs() {
		// Mode 0 is a private preference file; "mypref" is the file the library reads and writes,
		// so licensed() and the assertions share it with the code under test.
		return app.getSharedPreferences("mypref", 0);
	}

	/** What a passed licence writes in startCatchLoc, as on a licensed install (the stand-in refuses it). */
	private void licensed() {
		// A passed licence would have stored these four keys, and later steps behind the licence
		// gate read them.
		prefs().edit().putBoolean("SETTING_LOCATION_ENABLE", true).putString("PARTNER_API_KEY", "PARTNER-KEY")
				.putString("PARTNER_ID", "P-1").putString("PARTNER_NAME", "Partner").commit();
	}

	/** Runs the main looper until done holds, for work on other threads. */
	private void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about 5 s; each round idles the main looper so callbacks
		// posted there from worker threads run. The final assert fails the test if the condition
		// never held.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** A fix as the location service sends it. */
	private void sendFix(int usn) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5665);
		fix.setLongitude(126.978);
		fix.setAccuracy(5f);
		fix.setTime(System.currentTimeMillis());
		// The fix goes straight to the server for the member, without the location service, so the
		// server holds a newest location for that usn.
		ApiComm.setLocation(app, usn, fix);
	}

	private int createGroup() {
		// Radius 100 at 37.5, 127.0; the result's CodeSn is the new group's serial, which the
		// tests use as groupSn.
		return CatchlocLibs.setCreateGroup(app, "우리집", "", 0, 0, 100f, 37.5, 127.0).CodeSn;
	}

	/** The messages broadcast to the app, as "type:text". */
	private List<String> notices() {
		List<String> ret = new ArrayList<>();
		// Only DISPLAY_MESSAGE_ACTION broadcasts count; each is decoded with getMessageInfo, so
		// the entry "18001:1 / 1 (100%)" is type 18001 with text "1 / 1 (100%)".
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (Common.DISPLAY_MESSAGE_ACTION.equals(intent.getAction())) {
				MessageInfo info = CatchLocAPI.getMessageInfo(intent.getExtras());
				ret.add(info.MessageType + ":" + info.Message);
			}
		}
		return ret;
	}

	@Test
	public void startCatchLocSignsTheMemberUpAndStopsAtTheRefusedLicence() {
		CatchLocResult result = start();

		// Sign-up succeeded, since the member exists on the server below, but the licence was
		// refused, giving NO_CATHCLOC_LICENSE.
		assertFalse(result.IsOk);
		assertEquals("NO_CATHCLOC_LICENSE", result.Code);
		assertEquals(1, server.members.size());
		Map<String, Object> member = server.members.values().iterator().next();
		assertEquals(CatchlocLibs.getMemberKey(app), member.get("member_key"));
		assertEquals("홍길동", member.get("name"));
		// Auth keeps the usn the server assigned to the new member.
		assertEquals(member.get("usn"), Auth.getUsn(app));
		// the interval is set for the member once logged in
		assertEquals(30, member.get("location_interval"));
		// With the licence refused, no location service was started.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void startCatchLocWithTheServerDownEndsInASystemErrorNamingTheFailure() {
		// Port 1 on loopback refuses connections, so the first request fails and the result
		// carries COMMON_ERROR_SYSTEM with the exception's name in its message.
		System.setProperty("catchloc.api.url", "http://127.0.0.1:1/apis/api.php");

		CatchLocResult result = start();

		assertEquals("COMMON_ERROR_SYSTEM", result.Code);
		assertTrue(result.Message, result.Message.contains("ConnectException"));
	}

	@Test
	public void behindTheLicenceCollectionSendsFixesAndTheTimerReceiverStopsIt() throws Exception {
		// Both location permissions are granted so the service can register for updates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		start();
		licensed();
		int usn = Auth.getUsn(app);
		// what startCatchLoc runs once its licence check has passed
		CommonUtil.setLocationOptionSchedule(app);
		CommonUtil.startLocationService(app);

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MyLocationService.class.getName(), started.getComponent().getClassName());
		// The service is built from the very intent the library started; creating and starting it
		// registers the LOCATION_UPDATE receiver checked next.
		ServiceController<MyLocationService> service = Robolectric.buildService(MyLocationService.class, started).create().startCommand(0, 1);
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("LOCATION_UPDATE")));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5665);
		fix.setLongitude(126.978);
		fix.setAccuracy(5f);
		fix.setTime(System.currentTimeMillis());
		// The simulated fix reaches the service's listener once the main looper idles; the upload
		// then runs on another thread, hence the polling loop.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		List<Map<String, Object>> sent = null;
		for (int i = 0; i < 100 && sent == null; i++) {
			Thread.sleep(50);
			// The server records locations on its own thread, so the map is read under the
			// server's lock.
			synchronized (server) {
				sent = server.locations.get(usn);
			}
		}
		assertNotNull(sent);
		assertEquals(37.5665, (Double) sent.get(0).get("latitude"), 1e-9);

		// Calling the timer receiver directly with an empty intent unregisters the update receiver
		// and stops the location service.
		new processTimerReceiver().onReceive(app, new Intent());

		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("LOCATION_UPDATE")));
		assertEquals(MyLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Only after the service is destroyed does the location manager hold no update listener.
		service.destroy();
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void theFirstBeaconStartScansAndStartBleScanKeepsTheScanRunning() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());

		// With BLE present and the adapter on, the first start registers exactly one scan
		// callback.
		CatchlocLibs.startBeaconService(app, CatchlocLibs.BLE_SCAN_MOD_LOW);
		assertEquals(1, scanner.getScanCallbacks().size());

		// startBleScan and a second of looper time must keep that single callback rather than
		// register another.
		CatchLocAPI.startBleScan(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, scanner.getScanCallbacks().size());
	}

	@Test
	public void aBeaconStartAfterTheUserTurnedBluetoothOnScans() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		CatchlocLibs.startBeaconService(app, CatchlocLibs.BLE_SCAN_MOD_LOW);
		// what a device's adapter gives while off (Robolectric's hands a scanner out anyway)
		BleDeviceScanner.leScanner = null;

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// With the scanner field emptied, this second start obtains a scanner from the now-enabled
		// adapter and registers one callback.
		CatchlocLibs.startBeaconService(app, CatchlocLibs.BLE_SCAN_MOD_LOW);

		ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
		assertEquals(1, scanner.getScanCallbacks().size());
	}

	@Test
	public void aBeaconStartOnADeviceWithoutBluetoothStartsNoScan() {
		// On a device reporting no Bluetooth support, the beacon cycle never starts.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);

		CatchlocLibs.startBeaconService(app, CatchlocLibs.BLE_SCAN_MOD_LOW);

		assertFalse(ManageBeaconService.cycleRunning);
	}

	@Test
	public void currentAndPastLocationsComeFromTheServerAndThePastIsKeptInTheLocationTable() {
		start();
		int usn = Auth.getUsn(app);
		// The fix exists only on the server; the device's lastLocation was reset in setUp.
		sendFix(usn);

		// no fix on the device: the member's newest one on the server
		assertEquals(37.5665, CatchlocLibs.getLastLocation(app).Latitude, 1e-9);
		assertEquals(126.978, CatchLocAPI.getLastLocation(app, usn).Longitude, 1e-9);
		// The address is the coordinates formatted to five decimals, "37.56650, 126.97800".
		assertEquals("37.56650, 126.97800", CatchlocLibs.getGeoCodeAddress(app, 37.5665, 126.978));
		assertEquals(1, CatchLocAPI.getLocationInfo(app, 0, 0, usn).size());

		ArrayList<CatchLocLocation> past = CatchLocAPI.getMemberLocation(app, usn, 0, 1);
		// Loading the same window a second time tests that the stored row is replaced, not
		// duplicated.
		CatchLocAPI.getMemberLocation(app, usn, 0, 1);

		assertEquals(37.5665, past.get(0).Latitude, 1e-9);
		Cursor rows = new InnerDBHelper(app).getReadableDatabase().rawQuery("SELECT longitude, in_date FROM location WHERE usn = ?", new String[]{"" + usn});
		// the second load replaced the window's row
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals(126.978, rows.getDouble(0), 1e-9);
		assertEquals(past.get(0).InDate, rows.getLong(1));
		rows.close();
		// getLastLocationtDate returns the in_date of the stored row for the member.
		assertEquals(past.get(0).InDate, CatchLocAPI.getLastLocationtDate(app, null, usn));
		// Loading past locations broadcasts a type-18001 progress notice, here one row of one, "1
		// / 1 (100%)".
		assertEquals("18001:1 / 1 (100%)", notices().get(0));
	}

	@Test
	public void theBestProvidersFixIsTakenWhenTheNetworkHasNone() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5665);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// With locationMode 1 and only the GPS provider enabled, holding a last-known fix,
		// getBestLocation returns that fix.
		MyLocation.locationMode = 1;

		assertEquals(37.5665, MyLocation.getBestLocation(app).getLatitude(), 1e-9);
	}

	@Test
	public void anUpgradeFromVersionTwoKeepsTheStoredSpeeds() {
		// Builds a version-2 database under the helper's own name, with only usn and speed in both
		// tables, and closes it so the next open runs the helper's upgrade.
		SQLiteDatabase old = app.openOrCreateDatabase(new InnerDBHelper(app).getDatabaseName(), 0, null);
		old.execSQL("CREATE TABLE location (_id INTEGER PRIMARY KEY AUTOINCREMENT, usn INTEGER, speed FLOAT)");
		old.execSQL("CREATE TABLE location_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, usn INTEGER, speed FLOAT)");
		old.execSQL("INSERT INTO location (usn, speed) VALUES (1, 3.5)");
		old.execSQL("INSERT INTO location_log (usn, speed) VALUES (1, 4.5)");
		old.setVersion(2);
		old.close();

		// The tables each have one row, so the cross join yields one row; speeds 3.5 and 4.5
		// survive, and the battery column exists and reads 0 for the old row.
		Cursor rows = new InnerDBHelper(app).getReadableDatabase().rawQuery("SELECT l.speed, l.battery, g.speed FROM location l, location_log g", null);
		assertTrue(rows.moveToFirst());
		assertEquals(3.5, rows.getDouble(0), 0);
		assertEquals(0, rows.getInt(1));
		assertEquals(4.5, rows.getDouble(2), 0);
		rows.close();
	}

	@Test
	public void theSafeLocationReportGoesToTheInboxAndItsScheduleFollowsTheServer() {
		start();
		int usn = Auth.getUsn(app);
		int groupSn = createGroup();
		sendFix(usn);

		// The member has a fix on the server, so the report succeeds and lands in the inbox.
		assertTrue(CatchLocAPI.setNotifyLocation(app, groupSn, usn).isSuccess);

		List<NotifyLocationInfo> inbox = CatchLocAPI.getNotifyLocation(app, groupSn, usn, "R", 10);
		assertEquals(1, inbox.size());
		// A report built from a fix has status "C" and the fix's five-decimal coordinates as its
		// address.
		assertEquals("C", inbox.get(0).Status);
		assertEquals("37.56650, 126.97800", inbox.get(0).Address);
		assertTrue(inbox.get(0).Message, inbox.get(0).Message.endsWith("현재 위치: 37.56650, 126.97800"));
		// After the reset the entry no longer answers the "R" query but still answers the "C"
		// query.
		CatchLocAPI.resetNotifyLocation(app);
		assertTrue(CatchLocAPI.getNotifyLocation(app, groupSn, usn, "R", 10).isEmpty());
		assertEquals(1, CatchLocAPI.getNotifyLocation(app, groupSn, usn, "C", 10).size());

		ScheduleInfo schedule = new ScheduleInfo();
		schedule.Usn = usn;
		schedule.GroupSn = groupSn;
		// A schedule added with no times does not appear in getNotifylocationSetting(app, true);
		// after modification it carries interval 60 and end 18, and member settings show Value02
		// "60".
		CatchLocAPI.setNotifyLocationSetting(app, schedule, "ADD");
		assertTrue(CatchLocAPI.getNotifylocationSetting(app, true).isEmpty());
		assertTrue(CatchLocAPI.setModifyLocationNotifyItem(app, 0, "N", groupSn, usn, "Y", "9", "18", "60", "31").IsOk);
		ScheduleInfo modified = CatchLocAPI.getNotifylocationSetting(app, true).get(0);
		assertEquals(60, modified.ScheduleInterval);
		assertEquals(18, modified.ScheduleEnd);
		assertEquals("60", CatchLocAPI.getMemberSettings(app, usn).get(0).Value02);
	}

	@Test
	public void theModeOfTheMemberNamedIsSetAndReportingOffGivesTheOffReport() {
		start();
		int usn = Auth.getUsn(app);
		int groupSn = createGroup();
		ApiComm.createMember(app, 0, "OTHER-PHONE", "OTHER-PHONE");
		// The second member's usn is found by its member_key in the server's member map.
		int other = (Integer) server.members.values().stream().filter(m -> "OTHER-PHONE".equals(m.get("member_key"))).findFirst().get().get("usn");

		// The mode set on another member is stored on that member on the server.
		assertTrue(CatchLocAPI.setLocationMode(app, usn, other, 2, 5f, 37.5, 127.0).IsOk);
		assertEquals(2, server.members.get(other).get("mode"));

		// With the member's own mode set to 2, its report gets status "X" and the reporting-off
		// message.
		CatchLocAPI.setLocationMode(app, usn, usn, 2, 5f, 37.5, 127.0);
		assertTrue(CatchLocAPI.setNotifyLocation(app, groupSn, usn).isSuccess);
		NotifyLocationInfo off = CatchLocAPI.getNotifyLocation(app, groupSn, usn, "R", 10).get(0);
		assertEquals("X", off.Status);
		assertTrue(off.Message, off.Message.endsWith("위치 보고 기능이 꺼져 있습니다."));
	}

	@Test
	public void profileChangesWaitBehindTheLicenceAndWithdrawalRemovesTheMember() {
		start();
		int usn = Auth.getUsn(app);

		// Before the licence the rename is refused locally, and no set_member_name call reaches
		// the server.
		assertFalse(CatchLocAPI.setMemberName(app, "김철수").IsOk);
		assertTrue(server.calls("set_member_name").isEmpty());
		// what runs once countB > 0
		assertTrue(ApiComm.setMemberName(app, 1, usn, "김철수").IsOk);
		// Both the member's own info and the per-usn lookup show the new name.
		assertEquals("김철수", CatchLocAPI.getMyInfo(app, true).Name);
		assertEquals("김철수", CatchLocAPI.getMemberInfo(app, usn).Name);

		// Withdrawal removes the member from the server; a second withdrawal finds no member and
		// returns NO_MEMBER.
		assertTrue(CatchlocLibs.setWithdrawClientMember(app).IsOk);
		assertFalse(server.members.containsKey(usn));
		assertEquals("NO_MEMBER", CatchlocLibs.setWithdrawClientMember(app).Code);
	}

	@Test
	public void groupsAreCreatedJoinedByInviteKeyRenamedAndLeft() {
		start();
		MemberInfo me = CatchLocAPI.getMyInfo(app, false);
		assertTrue(createGroup() > 0);
		// another phone's member has a group and gives this member an invite key
		ApiComm.createMember(app, 0, "OTHER-PHONE", "OTHER-PHONE");
		int other = (Integer) server.members.values().stream().filter(m -> "OTHER-PHONE".equals(m.get("member_key"))).findFirst().get().get("usn");
		GroupInfo group = new GroupInfo();
		// The other member creates this group, so this member is not yet in it.
		group.GroupSn = ApiComm.setCreateGroup(app, 0, other, "친구", "", 0, 0, 100f, 37.5, 127.0).CodeSn;
		// The invite key is built from the group and this member's info.
		String invite = CatchlocLibs.setCrypto(app, group, me);

		// Joining by invite leaves the group in the requested list until setGroupConfirm; after
		// confirming, the member has two groups and this one has two members.
		assertTrue(CatchLocAPI.setGroupInvite(app, invite, 5f, 37.5, 127.0).IsOk);
		assertEquals(group.GroupSn, CatchLocAPI.getMyFamilyGroupRequested(app).get(0).GroupSn);
		assertTrue(CatchLocAPI.setGroupConfirm(app, group.GroupSn).IsOk);
		assertTrue(CatchLocAPI.setGroupRename(app, group.GroupSn, "동창", "N", 0, 1, "").IsOk);
		assertEquals(2, CatchLocAPI.getMyFamilyGroup(app, true).size());
		GroupInfo joined = CatchLocAPI.getGroupInfo(app, group.GroupSn);
		assertEquals("동창", joined.GroupName);
		assertEquals(2, joined.FamilyList.size());
		assertTrue(CatchLocAPI.setLocationInterval(app, group.GroupSn, 5).IsOk);
		assertTrue(CatchLocAPI.setGroupOut(app, group.GroupSn).IsOk);
		// After leaving, the group is no longer found, a second leave gives NO_MEMBER, and one
		// group remains.
		assertNull(CatchLocAPI.getGroupInfo(app, group.GroupSn));
		assertEquals("NO_MEMBER", CatchLocAPI.setGroupOut(app, group.GroupSn).Code);
		assertEquals(1, CatchLocAPI.getMyFamilyGroup(app, true).size());
	}

	@Test
	public void aGroupCreatedAfterTheListWasFetchedIsFound() {
		start();
		// The group list is fetched before the group exists; getGroupInfo must still find the
		// later group rather than answer from the earlier list.
		CatchLocAPI.getMyFamilyGroup(app, false);

		int groupSn = createGroup();

		assertEquals(groupSn, CatchLocAPI.getGroupInfo(app, groupSn).GroupSn);
	}

	@Test
	public void groupMessagesAreSentAndReadBackAsChat() {
		start();
		int groupSn = createGroup();
		MessageInfo message = new MessageInfo();
		message.GroupSn = groupSn;
		message.Message = "저녁 먹자";
		CatchLocMessageInfo here = new CatchLocMessageInfo();
		here.Message = "여기야";

		assertTrue(CatchLocAPI.sendMessageGroup(app, message).IsOk);
		assertTrue(CatchlocLibs.sendMessageGroup(app, here).IsOk);

		// The second send, made through CatchlocLibs with a CatchLocMessageInfo, goes out with
		// type 18002.
		assertEquals("18002", server.calls("send_message").get(1).get("type"));
		List<Chatting> chat = CatchLocAPI.getChattingData(app, groupSn, Auth.getUsn(app), 0, 0,
				CatchLocAPI.getMyFamilyGroup(app, true).get(0).FamilyList, 10, "");
		// Only the first message, type 10001, comes back as chat, marked "ME" with the sender's
		// name.
		assertEquals(1, chat.size());
		assertEquals(10001, chat.get(0).MessageType);
		assertEquals("저녁 먹자", chat.get(0).Message);
		assertEquals("ME", chat.get(0).Type);
		assertEquals("홍길동", chat.get(0).Name);
	}

	@Test
	public void anUploadedAttachmentIsDownloadedIntoTheImageCache() throws Exception {
		start();
		byte[] image = {1, 2, 3, 4, 5};
		File picture = new File(app.getCacheDir(), "photo.png");
		Files.write(picture.toPath(), image);
		// The same file is passed as both arguments; the upload leaves it on the attachment
		// server.
		CatchLocAPI.sendMessageGroup(app, picture, picture, new MessageInfo());

		// The returned path is the cache location, with the download running in the background.
		File cached = new File(CatchLocAPI.getImageDownloadPath(app, "photo.png", "chat"));

		// Wait until the cached file holds all 5 bytes.
		waitFor(() -> cached.length() == image.length);
		assertArrayEquals(image, Files.readAllBytes(cached.toPath()));
	}

	@Test
	public void anImageWhoseDownloadBrokeOffIsFetchedWholeTheNextTime() throws Exception {
		byte[] image = new byte[3000];
		Arrays.fill(image, (byte) 7);
		// A raw socket on loopback answers exactly two requests, one per getImageDownloadPath
		// call.
		ServerSocket attachments = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			for (int i = 0; i < 2; i++) {
				try (Socket s = attachments.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// Reads the request's header lines up to the blank line that ends them.
					while (!request.readLine().isEmpty()) { }
					// the first answer breaks off halfway through the image
					String head = i == 0 ? "Transfer-Encoding: chunked\r\n\r\nbb8\r\n" : "Content-Length: 3000\r\n\r\n";
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + head).getBytes());
					s.getOutputStream().write(image, 0, i == 0 ? 1500 : 3000);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}).start();
		System.setProperty("catchloc.attach.url", "http://127.0.0.1:" + attachments.getLocalPort());
		// AsyncTask work runs inline on the calling thread, so each getImageDownloadPath call
		// finishes its download before returning.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		CatchLocAPI.getImageDownloadPath(app, "cut.png", "chat");
		// The first call got the broken-off response; this second call must fetch the whole image
		// again instead of keeping the partial file.
		File cached = new File(CatchLocAPI.getImageDownloadPath(app, "cut.png", "chat"));

		assertArrayEquals(image, Files.readAllBytes(cached.toPath()));
		attachments.close();
	}

	@Test
	public void goodsAreFilteredFromTheShopAndAPurchaseShowsInTheInventory() {
		start();
		server.shop.add(Map.<String, Object>of("goods_sn", 1, "goods_type", "ITEM", "item_name", "위치 알림 30일"));
		server.shop.add(Map.<String, Object>of("goods_sn", 2, "goods_type", "ITEM", "item_name", "위치 알림 90일"));
		server.shop.add(Map.<String, Object>of("goods_sn", 3, "goods_type", "COIN", "item_name", "코인 100"));
		server.chargeProducts.add(Map.<String, Object>of("order_id", "COIN_100", "price", "1100", "amount", 100));

		// Filtering by "ITEM" leaves two of the three goods, dropping the COIN entry.
		assertEquals(2, CatchlocLibs.getGoodsList(app, 0, "ITEM").size());
		assertEquals("위치 알림 90일", CatchlocLibs.getGoodsList(app, 2, "ITEM").get(0).ItemName);
		assertEquals(100, CatchLocAPI.getChargeProductList(app, "COIN").get(0).Amount);
		// A direct purchase of the 30-day item then shows as one inventory entry with that name.
		assertTrue(CatchLocAPI.setDirectBuyAddItem(app, "LOCATION", "SHOP_KEYCO", "GOOGLE", "3300", "1", 1, "", "", "", "", "위치 알림 30일").IsOk);
		List<InventoryInfo> items = CatchLocAPI.getMyItemInventory(app);
		assertEquals(1, items.size());
		assertEquals("위치 알림 30일", items.get(0).ItemName);
	}

	@Test
	public void notificationPreferencesStartOnAndKeepWhatIsSet() {
		// With nothing stored, notifications read as enabled; turning notifications and vibration
		// off leaves sound on.
		assertTrue(CatchLocAPI.getNotificationEnable(app));
		CatchLocAPI.setNotificationEnable(app, false);
		CatchLocAPI.setNotificationVibrateEnable(app, false);
		assertFalse(CatchLocAPI.getNotificationEnable(app));
		assertFalse(CatchLocAPI.getNotificationVibrateEnable(app));
		assertTrue(CatchLocAPI.getNotificationSoundEnable(app));
	}

	@Test
	public void gpsGeofencesAreSetListedAndRemoved() {
		start();
		int usn = Auth.getUsn(app);

		// A 200-radius geofence named "학교" on the member's own usn, with check-in on and check-out
		// off.
		assertTrue(CatchLocAPI.setGeofenceSetting(app, usn, 0, 0, usn, "학교", 200, true, false, 37.5, 127.0).IsOk);
		List<GeofenceInfo> geofences = CatchLocAPI.getGeofenceList(app, usn);
		assertEquals(1, geofences.size());
		assertEquals("학교", geofences.get(0).GeofenceName);
		assertTrue(geofences.get(0).CheckIn);
		assertFalse(geofences.get(0).CheckOut);
		assertTrue(CatchLocAPI.removeGeofenceSetting(app, usn, geofences.get(0).GeofenceSn).IsOk);
		// Removing the same geofence again gives NO_GEOFENCE.
		assertEquals("NO_GEOFENCE", CatchLocAPI.removeGeofenceSetting(app, usn, geofences.get(0).GeofenceSn).Code);
		assertTrue(CatchLocAPI.getGeofenceList(app, usn).isEmpty());
	}

	/** One advertisement of the LINK device: major 1 and the given minor (serial, action and flag bits). */
	private void scan(BluetoothDevice device, int minor) throws Exception {
		// Bytes 9 to 24 hold the 16-byte id, bytes 25 and 26 the major (0x0001), bytes 27 and 28
		// the minor high byte first, and byte 29 a final value.
		byte[] record = new byte[30];
		System.arraycopy(new byte[]{2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15}, 0, record, 0, 9);
		System.arraycopy(BleDeviceScanner.hexStringToByteArray("7FE50C6866984406A5330964848892A3"), 0, record, 9, 16);
		record[26] = 1;
		record[27] = (byte) (minor >> 8);
		record[28] = (byte) minor;
		record[29] = (byte) 0xC5;
		// parseFromBytes is not public API, so it is called by reflection.
		ScanRecord scanRecord = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, record);
		ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
		// The result goes straight to the single registered scan callback, as the scanner would
		// deliver it.
		scanner.getScanCallbacks().iterator().next().onScanResult(1, new ScanResult(device, scanRecord, -50, 0));
	}

	@Test
	public void theBeaconEngineParsesScansAndBroadcastsLinkNoticesInAndOut() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		start();
		// Beacon serial 67 is registered, so scans of that serial are recognised as this member's
		// link.
		CatchlocLibs.addBleGeofence(app, 67, true, true, 3000, 0);
		assertEquals(67, CatchlocLibs.getMyLinkList(app).get(0).BeaconSn);
		// behind the licence: a partner's member, whose location service reports the beacons
		prefs().edit().putInt("PARTNER_SN", 1).commit();
		MyLocationService.userId = Auth.getUsn(app);
		MyLocationService.userKey = CatchlocLibs.getMemberKey(app);
		CatchlocLibs.startBeaconService(app, CatchlocLibs.BLE_SCAN_MOD_LOW);
		// enter notices wait out the first two expiry checks
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		BluetoothDevice link = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(link).setName("LINK");

		scan(link, 0x0C00); // serial 67 (1 * 64 + 3), zone beacon
		scan(link, 0x0C08); // serial 67, action 1

		BeaconInfo zone = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (Common.BLE_MESSAGE_ACTION.equals(intent.getAction())) zone = CatchLocAPI.getBeaconInfo(intent.getExtras());
		assertEquals(67, zone.BeaconSn);
		assertEquals("CXB", zone.Type);
		// The first send_beacons call reports IN; the notices include an empty 60014 and one
		// reading "TestLink IN".
		assertEquals("IN", server.calls("send_beacons").get(0).get("in_out"));
		assertTrue(notices().toString(), notices().contains("60014:"));
		assertTrue(notices().toString(), notices().contains("60014:TestLink IN"));

		// the action beacon goes unseen: it is reported out at the next expiry check
		ManageBeaconService.actionBeacons.get("67").LastDate -= 10000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

		assertEquals("OUT", server.calls("send_beacons").get(1).get("in_out"));
		assertTrue(notices().toString(), notices().contains("60015:TestLink OUT"));
	}

	private void push(int type, int groupSn, int usn, String message) {
		// Sends a push in the shape the receiver reads and idles the main looper so the receiver
		// runs.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("MessageType", type)
				.putExtra("GroupSn", groupSn).putExtra("Usn", usn).putExtra("Name", "김철수").putExtra("Message", message));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushMessagesReachTheReceiverAndAreApplied() throws Exception {
		start();
		licensed();
		int usn = Auth.getUsn(app);

		// A type-18001 group message from another usn, then a type-50017 push carrying "2".
		push(18001, 7, usn + 1, "다들 어디야?");
		push(50017, 0, 0, "2");
		// "2" is stored as 2 × 60000 = 120000 ms, and being licensed the service starts.
		waitFor(() -> prefs().getLong("SETTING_LOCATION_INTERVAL", 0) == 120000L);
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Cursor chat = new InnerDBHelper(app).getReadableDatabase().rawQuery("SELECT group_sn, tusn, action, message FROM message WHERE type = 18001", null);
		assertTrue(chat.moveToFirst());
		assertEquals(7, chat.getInt(0));
		assertEquals(usn + 1, chat.getInt(1));
		// The stored group message carries action 20002.
		assertEquals(20002, chat.getInt(2));
		assertEquals("다들 어디야?", chat.getString(3));
		chat.close();

		// a restart request with the location service not running wakes the device up
		push(30010, 0, 0, "");
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent wakeUp = shadowOf(app).getNextStartedActivity();
		assertEquals("WAKEUP_OFF", wakeUp.getStringExtra("TYPE"));
		assertEquals(1, server.calls("response_echo_message").size());
		// The wake lock stays held until the wake-up activity is created, finishes at once and
		// releases it.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(Robolectric.buildActivity(CatchLocActivity.class, wakeUp).create().get().isFinishing());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// with the service running, it is restarted in place
		prefs().edit().remove("SETTING_LAST_BACKGROUND_RESTART").commit();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, MyLocationService.class);
		// The activity manager reports MyLocationService as running, so the request restarts the
		// service and opens no wake-up screen.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		shadowOf(app).clearStartedServices();
		push(30010, 0, 0, "");
		waitFor(() -> server.calls("response_echo_message").size() == 2);
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(MyLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theWakeUpScreenShowsForThreeSecondsThenCloses() {
		ActivityController<CatchLocActivity> screen = Robolectric.buildActivity(CatchLocActivity.class,
				new Intent(app, CatchLocActivity.class).putExtra("TYPE", "WAKEUP_ON")).create();

		assertFalse(screen.get().isFinishing());
		// The content view holds one child view while the screen shows.
		assertEquals(1, ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildCount());
		// After 3 s of looper time the screen finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void anUnsetKeyOrAnUnknownMemberGivesTheCodesOwnErrorResult() {
		// the refused licence leaves the partner key unset
		start();

		// No partner key was stored, so NOT_SET_API_KEY; usn 999 is no member, so the report
		// fails.
		assertEquals("NOT_SET_API_KEY", CatchlocLibs.startLocationService(app, 0, "GROUP-1", "REQ-1", "홍길동").Code);
		assertFalse(CatchLocAPI.setNotifyLocation(app, createGroup(), 999).isSuccess);
	}

	@Test
	public void setLocationIntervalStoresTheIntervalTheLocationServiceReads() {
		start();
		licensed();

		CatchlocLibs.setLocationInterval(app, 60);

		// 60 seconds is stored as 60000 ms, recorded on the server, and restarts the location
		// service.
		assertEquals(60000L, prefs().getLong("SETTING_LOCATION_INTERVAL", 0));
		assertEquals(60, server.members.get(Auth.getUsn(app)).get("location_interval"));
		assertEquals(MyLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void afterTheRefusedLicenceNeitherAnIntervalNorAPushStartsCollection() throws Exception {
		start();

		push(50017, 0, 0, "3");
		// The push still stores 3 × 60000 = 180000 ms even without the licence.
		waitFor(() -> prefs().getLong("SETTING_LOCATION_INTERVAL", 0) == 180000L);
		CatchlocLibs.setLocationInterval(app, 30);

		// Neither the push nor setLocationInterval started a service without the licence.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
