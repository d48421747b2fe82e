package com.renlavel.android.catchloc.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Map;

import catchloc.CatchLocServer;
import kr.co.mivanex.gift.m.receiver.processTimerReceiver;

@RunWith(RobolectricTestRunner.class)
public class CatchlocLibsTest {
	private CatchLocServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new CatchLocServer().start();
		System.setProperty("catchloc.api.url", server.url());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		System.clearProperty("catchloc.api.url");
		server.stop();
	}

	private CatchLocResult start() {
		return CatchlocLibs.startCatchLoc(app, "PARTNER-KEY", "GROUP-1", "홍길동", "01012345678", "REQ-1", 30, true);
	}

	@Test
	public void startCatchLocSignsTheMemberUpAndStopsAtTheRefusedLicence() {
		CatchLocResult result = start();

		assertFalse(result.IsOk);
		assertEquals("NO_CATHCLOC_LICENSE", result.Code);
		assertEquals(1, server.members.size());
		Map<String, Object> member = server.members.values().iterator().next();
		assertEquals(CatchlocLibs.getMemberKey(app), member.get("member_key"));
		assertEquals("홍길동", member.get("name"));
		assertEquals(member.get("usn"), Auth.getUsn(app));
		// the interval is set for the member once logged in
		assertEquals(30, member.get("location_interval"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void startCatchLocWithTheServerDownEndsInASystemErrorNamingTheFailure() {
		System.setProperty("catchloc.api.url", "http://127.0.0.1:1/apis/api.php");

		CatchLocResult result = start();

		assertEquals("COMMON_ERROR_SYSTEM", result.Code);
		assertTrue(result.Message, result.Message.contains("ConnectException"));
	}

	@Test
	public void behindTheLicenceCollectionSendsFixesAndTheTimerReceiverStopsIt() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		start();
		int usn = Auth.getUsn(app);
		// what startCatchLoc runs once its licence check has passed
		CommonUtil.setLocationOptionSchedule(app);
		CommonUtil.startLocationService(app);

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MyLocationService.class.getName(), started.getComponent().getClassName());
		ServiceController<MyLocationService> service = Robolectric.buildService(MyLocationService.class, started).create().startCommand(0, 1);
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("LOCATION_UPDATE")));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5665);
		fix.setLongitude(126.978);
		fix.setAccuracy(5f);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		List<Map<String, Object>> sent = null;
		for (int i = 0; i < 100 && sent == null; i++) {
			Thread.sleep(50);
			synchronized (server) {
				sent = server.locations.get(usn);
			}
		}
		assertNotNull(sent);
		assertEquals(37.5665, (Double) sent.get(0).get("latitude"), 1e-9);

		new processTimerReceiver().onReceive(app, new Intent());

		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("LOCATION_UPDATE")));
		assertEquals(MyLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void startBeaconServiceStartsTheScannerAndThenLoadsTheBeaconUuids() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

		CatchlocLibs.startBeaconService(app, CatchlocLibs.BLE_SCAN_MOD_LOW);

		assertNotNull(ManageBeaconService.bleScanner);
		assertEquals(1, server.calls("get_server_settings").size());
	}
}
