/*
 * Turns raw BLE advertisement bytes into BeaconInfo records and tracks them in static maps keyed
 * by beacon serial, splitting them into zone beacons (action bits zero) and action beacons. A
 * scanner callback feeds onScanResult, which filters by device name, parses the iBeacon payload,
 * updates both this class's maps and MyLocationService's found-beacon maps, and raises reports or
 * notifications for beacons seen for the first time. Two Handler timers expire stale entries: the
 * zone cycle, started by startCycle and repeating every geofenceDuration, and the action loop,
 * repeating every retryDelay. All state is static and shared, so the constructor must run first to
 * set appContext, settings and the scanner, and geofence settings from loadGeofences gate the zone
 * cycle and its notifications.
 */
package com.renlavel.android.catchloc.libs;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ManageBeaconService {
	/**
	 * Context captured by the constructor for the static callbacks; it is null until an instance
	 * has been created.
	 */
	static Context appContext;
	/**
	 * Only one of the two scanners is created, chosen by SDK level in the constructor; both stay
	 * null below API 18.
	 */
	static BleDeviceScanner bleScanner;
	static BleDeviceScannerApi18 bleScannerApi18;
	/**
	 * Zone beacons currently in range, keyed by BeaconSn as a decimal string; an entry leaves when
	 * its LastDate is older than geofenceDuration.
	 */
	static HashMap<String, BeaconInfo> zoneBeacons = new HashMap<String, BeaconInfo>();
	/**
	 * Action beacons (Action 1 to 7) in range, with the same key and expiry rule;
	 * handleActionBeacon searches it to pair Action 2 and Action 3 beacons.
	 */
	static HashMap<String, BeaconInfo> actionBeacons = new HashMap<String, BeaconInfo>();
	static HashMap<String, BeaconInfo> pendingBeacons = new HashMap<String, BeaconInfo>();
	/** Geofence 설정 저장소: key="beaconSn_partnerCode" → BleGeofenceInfo */
	static HashMap<String, BleGeofenceInfo> geofenceInfos = new HashMap<String, BleGeofenceInfo>();
	/**
	 * Number of zone expiry passes since the last reset; enter and exit notices stay quiet until
	 * it exceeds 1, so the first two passes after a scan start only build the map.
	 */
	static int zoneCleanupTicks = 0;
	/**
	 * Counterpart of zoneCleanupTicks for the action loop, incremented on each
	 * notifyExpiredActions call.
	 */
	static int actionCleanupTicks = 0;
	/**
	 * True while a zone cycle chain is active; the refresh methods clear it so the next startCycle
	 * begins a new chain.
	 */
	static boolean cycleRunning = false;
	/**
	 * True while a scheduleRetry chain is pending, so handleActionBeacon does not start a second
	 * one.
	 */
	static boolean retryPending = false;
	/**
	 * Minimum accuracy percent (0 to 100, from rssiToAccuracy) a reading needs to be tracked.
	 */
	static int sensitivity = 0;
	/**
	 * Expiry age for both maps and period of the zone cycle, in milliseconds; the constructor
	 * replaces this initial value with the stored setting, which defaults to 5000.
	 */
	static long geofenceDuration = 10000;
	static final int scanInterval = 500;
	static final int scanDuration = 5000;
	/**
	 * Period of the action expiry loop in milliseconds.
	 */
	static long retryDelay = 20000;
	/**
	 * Per-cycle counters of accepted readings and of readings with RSSI 127, both reset on each
	 * zone cycle tick.
	 */
	static int receiveTotal = 0;
	static int rssiMaxCount = 0;
	static int sdkVersion = 0;
	/**
	 * Stored partner serial; while it is zero, action beacons are ignored and the constructor does
	 * not start the action loop.
	 */
	static int partnerSn = 0;
	static int memberSn = 0;
	/**
	 * Result of the last loadGeofences call; false stops the zone cycle at its next tick and keeps
	 * startCycle from starting one.
	 */
	static boolean geofenceLoaded = false;
	/** The expiry check last posted; one of an older chain finds itself replaced and stops. */
	static Runnable cycleRunnable = null;

	/**
	 * Devices whose parsed beacon serial is above 1, keyed by the MAC string as the device reports
	 * it; the first device seen for an address is kept.
	 */
	public static HashMap<String, BluetoothDevice> mBluetoothDeviceList = new HashMap<String, BluetoothDevice>();

	/**
	 * Devices named DfuTarg, keyed by MAC in upper case with colons removed, so aa:bb:cc and
	 * AA:BB:CC share one slot.
	 */
	public static HashMap<String, BluetoothDevice> mBluetoothDeviceDfu = new HashMap<String, BluetoothDevice>();

	/**
	 * Reads settings from the private preference file, waits on the geofence fetch, then builds
	 * one scanner: BleDeviceScanner from Lollipop (API 21) up, BleDeviceScannerApi18 on API 18 to
	 * 20, none below. Because every field is static, a second instance overwrites the context,
	 * settings and scanner for all callers.
	 */
	ManageBeaconService(Context context) {
		appContext = context;
		SharedPreferences sp = appContext.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		sensitivity = sp.getInt("SETTING_BLE_GEOFENCE_SENSITIVITY", 0);
		geofenceDuration = sp.getLong("SETTING_BLE_GEOFENCE_DURATION", 5000);
		cycleRunning = false;
		retryPending = false;
		partnerSn = sp.getInt("PARTNER_SN", 0);
		memberSn = sp.getInt("MEMBER_SN", 0);
		geofenceLoaded = loadGeofences(context);

		sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			bleScanner = new BleDeviceScanner(appContext);
		} else if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			bleScannerApi18 = new BleDeviceScannerApi18(appContext);
		}
		
		if(partnerSn > 0) {
			// Starts the action expiry loop at once for a known partner; otherwise it first starts
			// when an action beacon arrives.
			scheduleRetry(context);
		}
	}

	/**
	 * Bit 0 of the second 16-bit word in the least-significant-first map built by concatBits; 1
	 * marks SOS.
	 */
	private static int parseSos(int[] binaryMap) {
		return binaryMap[0];
	}
	/**
	 * Reads map indexes 2 and 1 as a two-bit number from 0 to 3; a word ending in binary 110 gives
	 * the string 11, so 3.
	 */
	private static int parseBattery(int[] binaryMap) {
		String concat = "";
		concat += binaryMap[2] + "";
		concat += binaryMap[1] + "";

		int num = 0;
		try {
			num = Integer.parseInt(concat, 2);
		} catch (NumberFormatException e) {
		}
		return num;
	}
	/**
	 * Reads indexes 5, 4 and 3 as a three-bit number from 0 to 7; zero marks a zone beacon and any
	 * other value an action beacon.
	 */
	private static int parseAction(int[] binaryMap) {		
		String concat = "";		
		
		concat += binaryMap[5] + "";
		concat += binaryMap[4] + "";
		concat += binaryMap[3] + "";
		
		int num = 0;
		try {
			num = Integer.parseInt(concat, 2);
		} catch (NumberFormatException e) {
		}
		return num;
	}
	
	/**
	 * Joins indexes 31 down to 10 into a 22-bit number: the whole first 16-bit word as the high
	 * part, then the top six bits of the second word. With words 0x0001 and 0x0400 the string is
	 * fifteen zeros, 1, then 000001, giving 65; twenty-two bits fit an int.
	 */
	private static int parseBeaconSn(int[] binaryMapUuid) {		
		String concat = "";
		for (int i = binaryMapUuid.length - 1; i >= 10; i--) {
			concat += binaryMapUuid[i] + "";
		}
		return Integer.parseInt(concat, 2);
	}
	
	/**
	 * Upper-case hex, two characters per byte, high nibble first; the byte 0x3C becomes 3C.
	 */
	private static String toHex(byte[] bytes) {
		final char[] hexArray = "0123456789ABCDEF".toCharArray();
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
	/**
	 * Returns the value's binary digits most significant first, left-padded with zeros to
	 * resultLength; toBits(5, 4) gives [0, 1, 0, 1]. Callers pass values below 65536 with length
	 * 16.
	 */
	private static int[] toBits(int decimal, int resultLength) {
		int bits[] = new int[resultLength];
		String binaryString = Integer.toBinaryString(decimal);
		char[] charBinaryString = binaryString.toCharArray();
		int diff = resultLength - charBinaryString.length;
		for (int i = resultLength - 1; i >= 0; i--) {
			if (resultLength == charBinaryString.length)
				bits[i] = Integer.parseInt(String.valueOf(charBinaryString[i]));
			else {
				if ((i - diff) >= 0)
					bits[i] = Integer.parseInt(String.valueOf(charBinaryString[i - diff]));
				else
					bits[i] = 0;
			}
		}
		return bits;
	}
	/**
	 * Writes majorBits reversed, then uuidBits reversed, so the result is least significant bit
	 * first: indexes 0 to 15 hold the second argument's bits 0 to 15, and indexes 16 to 31 the
	 * first argument's.
	 */
	private static int[] concatBits(int[] uuidBits, int[] majorBits) {
		int[] retVal = new int[uuidBits.length + majorBits.length];
		int c = 0;

		for (int i = majorBits.length - 1; i >= 0; i--) {
			retVal[c] = majorBits[i];
			c++;
		}
		for (int i = uuidBits.length - 1; i >= 0; i--) {
			retVal[c] = uuidBits[i];
			c++;
		}
		return retVal;
	}
	/**
	 * Names GPER and KEYCO set the type by name alone; other names need an exact UUID match in
	 * Common.BEACON_UUIDS, and the partner code at the same index is returned. Returns null when
	 * nothing matches, which parseBeacon treats as not a beacon; deviceNm must not be null.
	 */
	final static String matchBeaconType(String uuid, String deviceNm) {
		String retVal = null;
		
		if(deviceNm.equals("GPER")) {
			retVal = "GPER";
		}
		else if(deviceNm.equals("KEYCO")) {
			retVal = "KEYCO";
		}
		else {
			// Hub 고정값 : Action Bit가 없음
			// Link 변형값 : 파트너별 Action Bit가 추가됨
			for (int i = 0; i < Common.BEACON_UUIDS.length; i++) {
				if (Common.BEACON_UUIDS[i].equals(uuid)) {
					retVal = Common.PARTNER_CODES[i];
					break;
				}
			}
		}
		
		return retVal;
	}

	/**
	 * Maps RSSI linearly from -90 dBm to -35 dBm onto 0 to 100 percent with integer division: -60
	 * gives (30 * 100) / 55 = 54. Readings below -90 or equal to 128 give 0, and readings above
	 * -35, including 127, give 100.
	 */
	static int rssiToAccuracy(int rssi, int power) {
		int percent = 100;
		if (rssi < -90 || rssi == 128) {
			percent = 0;
		} else if (rssi > -35) {
			percent = 100;
		} else {
			percent = (rssi + 100 - 10) * 100 / 55;
		}		
		return percent;
	}

	/**
	 * Looks for the iBeacon marker bytes 0x02 0x15 at offset startByte+2 for startByte 2 to 5,
	 * requiring the record to reach startByte+23. From there the 16 UUID bytes start at
	 * startByte+4, two big-endian 16-bit words follow at startByte+20 and startByte+22, and a
	 * signed power byte sits at startByte+24 when present. Returns null when matchBeaconType finds
	 * no type.
	 */
	static BeaconInfo parseBeacon(BluetoothDevice device, int rssi, byte[] bytes) {
		BeaconInfo beacon = new BeaconInfo();
		int startByte;
		boolean patternFound = false;
		// A null record counts as length 0, so the marker search fails instead of throwing.
		int length = bytes != null ? bytes.length : 0;
		// iBeacon 프리픽스(0x02, 0x15) 위치 탐색
		for (startByte = 2; startByte <= 5; startByte++) {
			if (startByte + 23 < length
					&& (bytes[startByte + 2] & 0xff) == 0x02 && (bytes[startByte + 3] & 0xff) == 0x15) {
				patternFound = true;
				break;
			}
		}
		String uuid = "";
		
		// Without a marker both maps stay all zero, giving BeaconSn 0, which onScanResult then
		// discards.
		int binaryMapUuid[] = new int[16];
		int binaryMapMajor[] = new int[16];
		
		if (patternFound) {
			byte[] uuidBytes = new byte[16];
			System.arraycopy(bytes, startByte + 4, uuidBytes, 0, 16);
			String hex = toHex(uuidBytes);
			uuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
					+ hex.substring(16, 20) + "-" + hex.substring(20, 32);

			binaryMapUuid = toBits((bytes[startByte + 20] & 0xff) * 256 + (bytes[startByte + 21] & 0xff), 16);
			binaryMapMajor = toBits((bytes[startByte + 22] & 0xff) * 256 + (bytes[startByte + 23] & 0xff), 16);
		}

		String beaconType = matchBeaconType(uuid, device.getName());
		
		if (beaconType != null) {
			int[] binaryMap = concatBits(binaryMapUuid, binaryMapMajor);
			
			int beaconSn = parseBeaconSn(binaryMap);
			int isSos = parseSos(binaryMap);
			int battery = parseBattery(binaryMap);
			int action = parseAction(binaryMap);
			beacon.UUID = uuid;
			beacon.MacAddress = device.getAddress();
			beacon.Type = beaconType;
			beacon.GroupSn = 0;
			beacon.Usn = 0;
			beacon.BeaconSn = beaconSn;
			beacon.Battery = battery;
			beacon.IsSOS = isSos;
			beacon.Action = action;
			beacon.Rssi = rssi;
			// Power is the signed byte after the second word, or 0 when the record ends before it.
			beacon.Power = startByte + 24 < length ? bytes[startByte + 24] : 0;
			beacon.Accuracy = rssiToAccuracy(beacon.Rssi, beacon.Power);
			beacon.BinaryMap = Arrays.toString(binaryMap);
		} else {
			beacon = null;
		}
		return beacon;
	}
	
	/**
	 * Scanner callback: accepts devices named DfuTarg, LINK, GPER or KEYCO, records DFU devices
	 * and beacon devices, then updates tracking for serials above 1. Action beacons need partnerSn
	 * above 0 and accuracy at least sensitivity; zone beacons need only the accuracy check. Each
	 * kind is kept in MyLocationService's found map and in this class's map, and a first sighting
	 * in this class's map calls handleActionBeacon or notifyEnter.
	 */
	static void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (device == null)
			return;
		if (device.getName() == null)
			return;		
		if ( !device.getName().equals("DfuTarg") 
				&& !device.getName().equals("LINK") 
				& !device.getName().equals("GPER")
				& !device.getName().equals("KEYCO")) {
			return;
		}

		// 비콘 데이터 검증
		BeaconInfo beacon = ManageBeaconService.parseBeacon(device, rssi, scanRecord);

		// DFU 디바이스 리스트를 저장한다.(다른 검증 필요없이..)
		if (device.getName().equals("DfuTarg")) {
			if (mBluetoothDeviceDfu == null) {
				mBluetoothDeviceDfu = new HashMap<String, BluetoothDevice>();
			}

			// Only the first device seen for each normalised address is stored.
			BluetoothDevice bluetoothDevice = mBluetoothDeviceDfu.get(device.getAddress().toUpperCase().replace(":", ""));
			if(bluetoothDevice == null) {
				mBluetoothDeviceDfu.put(device.getAddress().toUpperCase().replace(":", ""), device);
			}
		}

		// Serials 0 and 1 are skipped; 0 comes from records without the iBeacon marker.
		if (beacon != null && beacon.BeaconSn > 1) {			
			if (mBluetoothDeviceList == null) {
				mBluetoothDeviceList = new HashMap<String, BluetoothDevice>();
			}
			
			BluetoothDevice bluetoothDevice = mBluetoothDeviceList.get(beacon.MacAddress);
			if(bluetoothDevice == null) {
				mBluetoothDeviceList.put(beacon.MacAddress, device);
			}
						
			long currentDate = new Date().getTime();
			receiveTotal++;
			if(beacon.Rssi == 127) rssiMaxCount++;
			
			// Action 값이 있는 비콘
			if (beacon.Action > 0) {
				if (MyLocationService.foundActionBeacons == null) {
					MyLocationService.foundActionBeacons = new HashMap<String, BeaconInfo>();
				}

				// Maps are recreated here if they were set to null elsewhere.
				if (actionBeacons == null) {
					actionBeacons = new HashMap<String, BeaconInfo>();
				}			

				if (partnerSn > 0 && beacon.Accuracy >= sensitivity) {

					// A new key stores this parsed object with count 1 and both dates set; an
					// existing entry keeps its FindDate, takes the fresh readings and raises its
					// count.
					if (MyLocationService.foundActionBeacons.get(beacon.BeaconSn + "") == null) {
						beacon.ReceiveCount = 1;
						beacon.FindDate = currentDate;
						beacon.LastDate = currentDate;
						MyLocationService.foundActionBeacons.put(beacon.BeaconSn + "", beacon);						
					} else {
						MyLocationService.foundActionBeacons.get(beacon.BeaconSn + "").IsSOS = beacon.IsSOS;
						MyLocationService.foundActionBeacons.get(beacon.BeaconSn + "").Battery = beacon.Battery;
						MyLocationService.foundActionBeacons.get(beacon.BeaconSn + "").Rssi = beacon.Rssi;
						MyLocationService.foundActionBeacons.get(beacon.BeaconSn + "").Power = beacon.Power;
						MyLocationService.foundActionBeacons.get(beacon.BeaconSn + "").LastDate = currentDate;
						MyLocationService.foundActionBeacons.get(beacon.BeaconSn + "").Accuracy = beacon.Accuracy;
						MyLocationService.foundActionBeacons.get(beacon.BeaconSn + "").ReceiveCount++;
					}

					// The same logic for this class's map; only a first sighting here calls
					// handleActionBeacon, so a beacon is reported once until its entry expires.
					if (actionBeacons.get(beacon.BeaconSn + "") == null) {
						beacon.ReceiveCount = 1;
						beacon.FindDate = currentDate;
						beacon.LastDate = currentDate;
						actionBeacons.put(beacon.BeaconSn + "", beacon);
						
						// 비콘(백그라운드)이벤트 발생
						handleActionBeacon(appContext, beacon); 
						
					} else {
						actionBeacons.get(beacon.BeaconSn + "").IsSOS = beacon.IsSOS;
						actionBeacons.get(beacon.BeaconSn + "").Battery = beacon.Battery;
						actionBeacons.get(beacon.BeaconSn + "").Rssi = beacon.Rssi;
						actionBeacons.get(beacon.BeaconSn + "").Power = beacon.Power;
						actionBeacons.get(beacon.BeaconSn + "").LastDate = currentDate;
						actionBeacons.get(beacon.BeaconSn + "").Accuracy = beacon.Accuracy;
						actionBeacons.get(beacon.BeaconSn + "").ReceiveCount++;
						// FindDate moves to now once it is more than 60000 ms old, so while the
						// beacon stays in range FindDate is never much more than a minute behind
						// its latest reading.
						if(currentDate - actionBeacons.get(beacon.BeaconSn + "").FindDate > 60000 ) {
							actionBeacons.get(beacon.BeaconSn + "").FindDate = currentDate;
						}
					}				
				}
			// Zone 비콘
			} else {			
				if (MyLocationService.foundZoneBeacons == null) {
					MyLocationService.foundZoneBeacons = new HashMap<String, BeaconInfo>();
				}

				if (zoneBeacons == null) {
					zoneBeacons = new HashMap<String, BeaconInfo>();							
				}

				// Zone beacons are tracked whatever partnerSn is.
				if (beacon.Accuracy >= sensitivity) {
					if (MyLocationService.foundZoneBeacons.get(beacon.BeaconSn + "") == null) {
						beacon.ReceiveCount = 1;
						beacon.FindDate = currentDate;
						beacon.LastDate = currentDate;
						MyLocationService.foundZoneBeacons.put(beacon.BeaconSn + "", beacon);
					} else {
						MyLocationService.foundZoneBeacons.get(beacon.BeaconSn + "").IsSOS = beacon.IsSOS;
						MyLocationService.foundZoneBeacons.get(beacon.BeaconSn + "").Battery = beacon.Battery;
						MyLocationService.foundZoneBeacons.get(beacon.BeaconSn + "").Rssi = beacon.Rssi;
						MyLocationService.foundZoneBeacons.get(beacon.BeaconSn + "").Power = beacon.Power;
						MyLocationService.foundZoneBeacons.get(beacon.BeaconSn + "").LastDate = currentDate;
						MyLocationService.foundZoneBeacons.get(beacon.BeaconSn + "").Accuracy = beacon.Accuracy;
						MyLocationService.foundZoneBeacons.get(beacon.BeaconSn + "").ReceiveCount++;
					}				

					// A first sighting since the entry last expired calls notifyEnter, which stays
					// quiet during the first two cycle passes.
					if (zoneBeacons.get(beacon.BeaconSn + "") == null) {
						beacon.ReceiveCount = 1;
						beacon.FindDate = currentDate;
						beacon.LastDate = currentDate;
						zoneBeacons.put(beacon.BeaconSn + "", beacon);
						// 지오펜스(백그라운드)이벤트 발생
						notifyEnter(appContext, beacon);
					} else {
						zoneBeacons.get(beacon.BeaconSn + "").IsSOS = beacon.IsSOS;
						zoneBeacons.get(beacon.BeaconSn + "").Battery = beacon.Battery;
						zoneBeacons.get(beacon.BeaconSn + "").Rssi = beacon.Rssi;
						zoneBeacons.get(beacon.BeaconSn + "").Power = beacon.Power;
						zoneBeacons.get(beacon.BeaconSn + "").LastDate = currentDate;
						zoneBeacons.get(beacon.BeaconSn + "").Accuracy = beacon.Accuracy;
						zoneBeacons.get(beacon.BeaconSn + "").ReceiveCount++;
					}
					// Passes the tracked map entry, not the freshly parsed object, on every
					// accepted reading.
					CommonUtil.updateZoneBeacon(appContext, zoneBeacons.get(beacon.BeaconSn + ""));

					// SOS 반복처리 제한을 위해서...
					if (MyLocationService.foundZoneBeacons.get(beacon.BeaconSn + "").IsSOS == 1) {
						// SOSDate moves only once sosInterval has passed since its last stamp;
						// with an interval of 30000 and a stamp at 0, a reading at 10000 leaves it
						// and one at 31000 moves it to 31000.
						if (currentDate - MyLocationService.foundZoneBeacons.get(beacon.BeaconSn + "").SOSDate < Common.SERVER_SETTINGS.sosInterval)
							return;
						else
							MyLocationService.foundZoneBeacons.get(beacon.BeaconSn + "").SOSDate = currentDate;
					}				
				}
			}
		}
	}
	
	/**
	 * Makes sure the action loop is running, then reports the new action beacon. Action 2 and
	 * Action 3 beacons are reported only as pairs with tracked beacons of the other value; other
	 * action values are reported singly as IN. The ApiComm calls run on the caller's thread, and
	 * the delayed retries use a Handler bound to that thread's Looper.
	 */
	static void handleActionBeacon(final Context context, BeaconInfo beacon) {
		if(!retryPending) {
			scheduleRetry(context);
		}
		
		if(beacon.Action == 2) {
			final ArrayList<String> beaconSnList = new ArrayList<String>();
			
			// 이전 Action 3 비콘이 존재할 경우에만 이벤트 발생
			if (actionBeacons != null && actionBeacons.size() > 0) {
				// The new beacon is already in actionBeacons, but its own Action is 2, so it never
				// pairs with itself. Each pair is new-stored: new beacon 70 with stored Action 3
				// beacon 65 gives 70-65.
				for (Map.Entry<String, BeaconInfo> entry : actionBeacons.entrySet()) {
					if (entry.getValue().Action == 3) {						
						beaconSnList.add(beacon.BeaconSn + "-" + entry.getValue().BeaconSn);
					}
				}
				
				if (beaconSnList.size() > 0) {
					ApiResult result = ApiComm.sendBeaconPairs(context, MyLocationService.userId, MyLocationService.userKey, beaconSnList, "IN");
					if (result.isSuccess) {
						if (result.resultData != null && !result.resultData.equals("")) {
							showNotification(context, "IN", false, 0, 0, "", "", result.resultData);
						}
					}
					// 네트워크 에러 등으로 발송에 실패한 경우 10초 후 재발송
					else {
						// A failed send is retried once after 10 seconds, with no further retry; a notice
						// shows only once the server has taken the event.
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							public void run() {
								ApiResult result = ApiComm.sendBeaconPairs(context, MyLocationService.userId,
										MyLocationService.userKey, beaconSnList, "IN");
								if (!result.isSuccess || result.resultData == null || result.resultData.equals("")) {
									return;
								}
								showNotification(context, "IN", false, 0, 0, "", "", result.resultData);
							}
						};
						handler.postDelayed(runnable, 10000);
					}
				}
			}			
		}
		else if(beacon.Action == 3) {
			final ArrayList<String> beaconSnList = new ArrayList<String>();			
			// 이전 Action 2 비콘이 존재할 경우에만 이벤트 발생
			if (actionBeacons != null && actionBeacons.size() > 0) {
				// Here pairs are stored-new, so the Action 2 serial always comes first: stored 70
				// with new 65 gives 70-65, the same string the IN branch builds.
				for (Map.Entry<String, BeaconInfo> entry : actionBeacons.entrySet()) {
					if (entry.getValue().Action == 2) {
						beaconSnList.add(entry.getValue().BeaconSn + "-" + beacon.BeaconSn);
					}
				}

				if (beaconSnList.size() > 0) {					
					ApiResult result = ApiComm.sendBeaconPairs(context, MyLocationService.userId, MyLocationService.userKey, beaconSnList, "OUT");
					if (result.isSuccess) {
						if (result.resultData != null && !result.resultData.equals("")) {
							showNotification(context, "OUT", false, 0, 0, "", "", result.resultData);
						}
					}
					// 네트워크 에러 등으로 발송에 실패한 경우 10초 후 재발송
					else {
						// The final list is captured, so the single retry sends the pairs as they
						// were when built, even if actionBeacons has changed since.
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							public void run() {
								ApiResult result = ApiComm.sendBeaconPairs(context, MyLocationService.userId, MyLocationService.userKey,
										beaconSnList, "OUT");
								if (!result.isSuccess || result.resultData == null || result.resultData.equals("")) {
									return;
								}
								showNotification(context, "OUT", false, 0, 0, "", "", result.resultData);
							}
						};
						handler.postDelayed(runnable, 10000);
					}
				}
			}			
		}
		else {
			// Action values other than 2 and 3 are sent alone as IN, with no retry on failure.
			ArrayList<BeaconInfo> inInfoList = new ArrayList<BeaconInfo>();
			inInfoList.add(beacon);

			ApiResult result = ApiComm.sendBeacons(context, MyLocationService.userId, MyLocationService.userKey, inInfoList, "IN");
			if (result.isSuccess) {
				if (result.resultData != null && !result.resultData.equals("")) {
					showNotification(context, "IN", false, 0, 0, "", "", result.resultData);
				}
			}
		}
	}
	
	/**
	 * Sends the whole expired list as OUT, but only when it holds at least one Action 1 beacon:
	 * Action 1 with Action 3 sends both, Action 2 with Action 3 sends nothing. A failed send is
	 * not retried.
	 */
	static void reportBeaconsOut(Context context, ArrayList<BeaconInfo> outInfoList) {
		ArrayList<BeaconInfo> retryList = new ArrayList<BeaconInfo>();
		for (int i = 0; i < outInfoList.size(); i++) {
			if(outInfoList.get(i).Action == 1) {
				retryList.add(outInfoList.get(i));
			}
		}
		// Action 1 비콘이 포함된 경우 만료된 목록 전체를 전송
		if (retryList.size() > 0) {
			ApiResult result = ApiComm.sendBeacons(context, MyLocationService.userId, MyLocationService.userKey,
					outInfoList, "OUT");
			if (result.isSuccess) {
				if (result.resultData != null && !result.resultData.equals("")) {
					showNotification(context, "OUT", false, 0, 0, "", "",
							result.resultData);
				}
			}
		}
	}
	
	// 지오펜스 입장 이벤트 알림
	static void notifyEnter(Context context, BeaconInfo beacon) {
		// Skips entry notices until at least two zone expiry passes have run since the last reset;
		// the key BeaconSn_Type matches the linkSn_linkType keys built by loadGeofences.
		if (zoneCleanupTicks > 1) {
			// 지오펜스 설정 확인 (Zone용)
			BleGeofenceInfo gf = geofenceInfos.get(beacon.BeaconSn + "_" + beacon.Type);
			if(gf != null) {
				if(gf.notifyEnter) {
					showNotification(context, "IN", gf.showName, gf.startTime, gf.endTime, gf.latitude, gf.longitude,
							"");
				}
			}
		}
	}	
	
	// 지오펜스 퇴장 이벤트 알림
	static void notifyExpiredBeacons(Context context) {
		// Expired entries are gathered first and removed after the loop, since removing while
		// iterating entrySet would throw ConcurrentModificationException; only serial and type are
		// copied for the exit lookup.
		if (zoneCleanupTicks > 1) {
			long currentDate = new Date().getTime();
			ArrayList<BeaconInfo> beaconSnList = new ArrayList<BeaconInfo>();
			if (zoneBeacons != null && zoneBeacons.size() > 0) {				
				for (Map.Entry<String, BeaconInfo> entry : zoneBeacons.entrySet()) {
					// Strict comparison: with geofenceDuration 5000 and LastDate at 0, a check at
					// 5000 keeps the entry and one at 5001 drops it.
					if (currentDate - entry.getValue().LastDate > geofenceDuration) {						
						BeaconInfo beaconInfo = new BeaconInfo();
						beaconInfo.BeaconSn = entry.getValue().BeaconSn;
						beaconInfo.Type = entry.getValue().Type;
						beaconSnList.add(beaconInfo);
					}
				}
				if (beaconSnList.size() > 0) {					
					for (int i = 0; i < beaconSnList.size(); i++) {
						zoneBeacons.remove(beaconSnList.get(i).BeaconSn + "");
					}
				}				
			}
			
			for(int i=0; i<beaconSnList.size(); i++) {
				// 지오펜스 설정 확인 (Zone용)
				BleGeofenceInfo gf = geofenceInfos.get(beaconSnList.get(i).BeaconSn+"_"+beaconSnList.get(i).Type);
				if(gf != null) {
					if(gf.notifyExit) {
						showNotification(context, "OUT", gf.showName, gf.startTime, gf.endTime, gf.latitude, gf.longitude,
								"");
					}
				}
			}			
		}
		// Counted on every call, including gated ones, so after a reset to 0 the gate first opens
		// on the third pass.
		zoneCleanupTicks = zoneCleanupTicks + 1;
	}

	/**
	 * Expires action beacons the same way as the zone pass, also copying Action so
	 * reportBeaconsOut can look for Action 1 entries.
	 */
	static void notifyExpiredActions(Context context) {
		if (actionCleanupTicks > 1) {
			long currentDate = new Date().getTime();
			final ArrayList<BeaconInfo> beaconActionList = new ArrayList<BeaconInfo>();
			if (actionBeacons != null && actionBeacons.size() > 0) {				
				for (Map.Entry<String, BeaconInfo> entry : actionBeacons.entrySet()) {
					if (currentDate - entry.getValue().LastDate > geofenceDuration) {
						BeaconInfo beaconInfo = new BeaconInfo();
						beaconInfo.BeaconSn = entry.getValue().BeaconSn;
						beaconInfo.Type = entry.getValue().Type;
						beaconInfo.Action = entry.getValue().Action;
						beaconActionList.add(beaconInfo);
					}
				}
				
				if (beaconActionList.size() > 0) {
					for (int i = 0; i < beaconActionList.size(); i++) {
						actionBeacons.remove(beaconActionList.get(i).BeaconSn + "");						
					}
					
					reportBeaconsOut(context, beaconActionList);
				}
			}
		}
		
		actionCleanupTicks = actionCleanupTicks + 1;
	}

	/**
	 * Picks the message type and text from workType, IN for check in and any other value for check
	 * out; the built MessageInfo, stamped with the current time, goes to CommonUtil.sendMessage.
	 */
	private static void showNotification(Context context, String workType, boolean eName, int eStart, int eEnd,
			String eLat, String eLng, String message) {
		int messageType = 0;
		String messageNotify = "";
		if (workType.equals("IN")) {
			messageType = 60014;
			messageNotify = "Link check in zone.";
		} else {
			messageType = 60015;
			messageNotify = "Link check out zone.";
		}

		MessageInfo msgInfo = new MessageInfo();
		msgInfo.MessageType = messageType;
		msgInfo.MessageNotify = messageNotify;
		msgInfo.Message = message;
		msgInfo.RegDate = new Date().getTime();
		CommonUtil.sendMessage(context, msgInfo);
	}
	/**
	 * Geofence 설정을 로드
	 */
	static boolean loadGeofences(Context context) {
		// ApiComm is initialised before the fetch. Entries are added or overwritten under
		// linkSn_linkType and earlier entries are not cleared; a null or empty list returns false,
		// which stops the zone cycle.
		ApiComm.initialize(context);		
		final ArrayList<BleGeofenceInfo> bleGeofenceInfoList = ApiComm.getBleGeofenceList(context, 0);
		if (bleGeofenceInfoList != null && bleGeofenceInfoList.size() > 0) {
			for(int i=0; i<bleGeofenceInfoList.size(); i++) {
				geofenceInfos.put(bleGeofenceInfoList.get(i).linkSn+"_"+bleGeofenceInfoList.get(i).linkType, bleGeofenceInfoList.get(i));
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs one zone expiry pass at once, then schedules the repeating chain; further calls do
	 * nothing until a refresh method clears cycleRunning.
	 */
	static void startCycle(final Context context) {			
		if (!cycleRunning && geofenceLoaded) {
			cycleRunning = true;
			notifyExpiredBeacons(context);
			scheduleCycle(context);
		}
	}

	/**
	 * Each tick posts the next one after geofenceDuration as read when scheduling. Storing the new
	 * runnable in cycleRunnable before posting makes any earlier chain stop at its next run; new
	 * Handler() needs a thread with a Looper.
	 */
	static void scheduleCycle(final Context context) {
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			public void run() {
				if (geofenceLoaded && cycleRunnable == this) {
					receiveTotal = 0;
					rssiMaxCount = 0;
					notifyExpiredBeacons(context);
					scheduleCycle(context);
				}
			}
		};
		cycleRunnable = runnable;
		handler.postDelayed(runnable, geofenceDuration);
	}
	
	// 액션 비콘 만료 확인 (Zone 주기와 별도로 동작)
	static void scheduleRetry(final Context context) {
		// Each run checks action expiry, then repeats every retryDelay until the ticks reach 2 and
		// no action beacon is left. With retryDelay 20000 and ticks starting at 0, the runs at 20
		// s and 40 s only count, the first real expiry check is at 60 s, and the loop can first
		// stop at 40 s if the map is empty.
		retryPending = true;
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			public void run() {
				notifyExpiredActions(context);
				
				if(actionCleanupTicks >= 2 && actionBeacons.size() == 0) {
					retryPending = false;
				}
				else {
					scheduleRetry(context);
				}
				
			}
		};
		handler.postDelayed(runnable, retryDelay);
	}

	/**
	 * Reloads geofences and clears cycleRunning before restarting the scanner in
	 * BleDeviceScanner.scanMode; unlike the other two refresh methods it keeps zoneCleanupTicks.
	 * Returns without changing anything when CommonUtil reports BLE scanning unavailable.
	 */
	void refreshScan(boolean enableBluetooth) {
		if (!CommonUtil.isBleScanAvailable(appContext)) {
			return;
		}

		geofenceLoaded = loadGeofences(appContext);
		cycleRunning = false;

		if (bleScanner != null && sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			bleScanner.restartScan(enableBluetooth, BleDeviceScanner.scanMode);
		} else if (bleScannerApi18 != null && sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			bleScannerApi18.restartScan(enableBluetooth);
		}
	}
	
	/**
	 * 스캔 재시작
	 */
	void refreshScanTimed(boolean enableBluetooth, int duration) {
		// Also resets zoneCleanupTicks, so entry and exit notices pause for the next two cycle
		// passes; the duration is passed only to the Lollipop scanner.
		if (!CommonUtil.isBleScanAvailable(appContext)) {
			return;
		}

		geofenceLoaded = loadGeofences(appContext);
		cycleRunning = false;
		zoneCleanupTicks = 0;
		
		if (bleScanner != null && sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			bleScanner.restartScan(enableBluetooth, duration);
		} else if (bleScannerApi18 != null && sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			bleScannerApi18.restartScan(enableBluetooth);
		}
	}

	/**
	 * 스캔 모드를 지정하여 스캔 시작
	 * @return 스캔 시작 여부
	 */
	boolean tryStartScan(boolean enableBluetooth, int scanMode) {
		// Returns the scanner's own start result, or false when scanning is unavailable or no
		// scanner exists below API 18.
		if (!CommonUtil.isBleScanAvailable(appContext)) {
			return false;
		}

		geofenceLoaded = loadGeofences(appContext);
		cycleRunning = false;
		zoneCleanupTicks = 0;

		if (bleScanner != null && sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			return bleScanner.startScanWithMode(enableBluetooth, scanMode);
		} else if (bleScannerApi18 != null && sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return bleScannerApi18.startScan(enableBluetooth);
		}
		return false;
	}
}
