package com.renlavel.android.catchloc.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.maps.model.BitmapDescriptor;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 캐치로케이션 라이브러리를 사용하기 위한 외부 API
 */
public class CatchlocLibs {
	public static final int BLE_SCAN_MOD_LOW = 0;
	public static final int BLE_SCAN_MOD_MIDIUM = 1;
	public static final int BLE_SCAN_MOD_HIGH = 2;
	private static String partnerKey = null;
	private static String memberKey = null;
	private static String groupKey = null;
	private static String requestId = null;
	private static String memberName = null;
	private static String memberPhone = null;
	private static LicenseInfo licenseInfo = null;

	private static int locationInterval = 10;

	// 알림을 설정하는 변수
	static String notifyTitle = "";
	static String notifyMessage = "";
	static String notifySubtitle = "";
	static String notifyTicker = "";
	static Bitmap notifyIcon;

	private static ManageBeaconService beaconService;

	static LicenseInfo getLicenseInfo(Context context) {
		if (licenseInfo == null)
			licenseInfo = ApiComm.getPartnerLicense(context,
					CatchlocLibs.getPartnerKey(context));

		return licenseInfo;
	}

	public static boolean isCatchLocLogin(Context context) {
		return Auth.isAuthenticated(context);

	}

	/**
	 * BLE 지오펜스 등록
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @param linkSn
	 *            링크 번호
	 * @param notifyEnter
	 *            진입 알림 여부
	 * @param notifyExit
	 *            이탈 알림 여부
	 * @param duration
	 *            유지 시간(1000 이하이면 3000)
	 * @param sensitivity
	 *            감도
	 */
	public static void addBleGeofence(Context context, int linkSn,
			boolean notifyEnter, boolean notifyExit, long duration,
			int sensitivity) {
		SharedPreferences.Editor edit = context.getSharedPreferences(
				"mypref", 0).edit();
		BleGeofenceInfo geofenceInfo = new BleGeofenceInfo();
		geofenceInfo.geofenceSn = 0;
		geofenceInfo.partnerSn = 0;
		geofenceInfo.groupSn = 0;
		geofenceInfo.linkSn = linkSn;
		geofenceInfo.linkType = "CXB";
		geofenceInfo.status = 0;
		geofenceInfo.linkName = "TestLink";
		geofenceInfo.linkDesc = "TestLink";
		geofenceInfo.notifyEnter = notifyEnter;
		geofenceInfo.notifyExit = notifyExit;
		geofenceInfo.enabled = true;
		// 6시간 뒤 만료
		geofenceInfo.expireDate = new Date().getTime() + 21600000L;
		long geofenceDuration = duration <= 1000L ? 3000L : duration;
		edit.putInt("SETTING_BLE_GEOFENCE_SENSITIVITY", sensitivity);
		edit.putLong("SETTING_BLE_GEOFENCE_DURATION", geofenceDuration);
		edit.putInt("SETTING_BLE_GEOFENCE_END_OPTION", 3);
		edit.commit();
		// 같은 링크의 기존 지오펜스를 지운 뒤 등록
		ApiComm.deleteBleGeofence(context, geofenceInfo.groupSn,
				geofenceInfo.linkSn, geofenceInfo.linkType);
		ApiComm.insertBleGeofence(context, geofenceInfo);
	}

	public static void removeBleGeofence(Context context) {
		ApiComm.deleteBleGeofence(context, 0, 0, "CXB");
	}

	public static void removeBleGeofence(Context context, int linkSn) {
		ApiComm.deleteBleGeofence(context, 0, linkSn, "CXB");
	}

	public static void resetBleGeofence(Context context) {
		ApiComm.deleteBleGeofence(context, 0, 0, "CXB");
		ApiComm.reloadBleGeofence(context);
	}

	public static CatchLocBeaconInfo getCatchLocBeaconInfo(Bundle bundle) {
		CatchLocBeaconInfo beaconInfo = new CatchLocBeaconInfo();
		beaconInfo.UUID = bundle.getString("UUID");
		beaconInfo.MacAddress = bundle.getString("MacAddress");
		beaconInfo.BeaconSn = bundle.getInt("BeaconSn");
		beaconInfo.BeaconName = bundle.getString("BeaconName");
		beaconInfo.Battery = bundle.getInt("Battery");
		beaconInfo.IsSOS = bundle.getInt("IsSOS");
		beaconInfo.Rssi = bundle.getInt("Rssi");
		beaconInfo.Power = bundle.getInt("Power");
		beaconInfo.Accuracy = bundle.getDouble("Accuracy");
		beaconInfo.Distance = bundle.getInt("Distance");
		beaconInfo.ReceiveCount = bundle.getInt("ReceiveCount");
		beaconInfo.SOSDate = bundle.getLong("SOSDate");
		beaconInfo.FindDate = bundle.getLong("FindDate");
		beaconInfo.LastDate = bundle.getLong("LastDate");
		return beaconInfo;
	}

	public static CatchLocLocation getCatchLocLocation(Bundle bundle) {
		CatchLocLocation catchLocLocation = new CatchLocLocation();
		catchLocLocation.Provider = bundle.getString("Provider");
		catchLocLocation.Latitude = bundle.getDouble("Latitude");
		catchLocLocation.Longitude = bundle.getDouble("Longitude");
		catchLocLocation.Accuracy = bundle.getFloat("Accuracy");
		catchLocLocation.Speed = bundle.getFloat("Speed");
		catchLocLocation.RegDate = bundle.getLong("RegDate");
		return catchLocLocation;
	}

	public static CatchLocMessageInfo getCatchLocMessageInfo(Bundle bundle) {
		CatchLocMessageInfo messageInfo = new CatchLocMessageInfo();
		messageInfo.Message = bundle.getString("Message");
		messageInfo.MessageType = bundle.getInt("MessageType");
		messageInfo.MessageNotify = bundle.getString("MessageNotify");
		messageInfo.Name = bundle.getString("Name");
		messageInfo.Accuracy = bundle.getFloat("Accuracy");
		messageInfo.Provider = bundle.getString("Provider");
		messageInfo.Speed = bundle.getFloat("Speed");
		messageInfo.Latitude = bundle.getDouble("Latitude");
		messageInfo.Longitude = bundle.getDouble("Longitude");
		messageInfo.RegDate = bundle.getLong("RegDate");
		return messageInfo;
	}

	/*
	 * 위경도 좌표를 입력받아 주소 조회하는 기능.
	 */
	public static String getGeoCodeAddress(Context context, double lat,
			double lng) {
		return ApiComm.reverseGeocode(context, lat, lng);
	}

	public static CatchLocLocation getLastLocation(Context context) {
		Location location = MyLocationUpdater.getLastLocation(context);
		CatchLocLocation catchLocLocation;
		if (location == null) {
			// 단말에 위치가 없으면 서버의 최근 위치를 사용
			catchLocLocation = new CatchLocLocation();
			LocationInfo recentLocation = ApiComm.getLatestLocation(context,
					Auth.getUsn(context));
			if (recentLocation != null) {
				catchLocLocation.Provider = recentLocation.provider;
				catchLocLocation.Accuracy = recentLocation.accuracy;
				catchLocLocation.Latitude = recentLocation.latitude;
				catchLocLocation.Longitude = recentLocation.longitude;
			}

		} else {
			catchLocLocation = new CatchLocLocation();
			catchLocLocation.Provider = location.getProvider();
			catchLocLocation.Accuracy = location.getAccuracy();
			catchLocLocation.Latitude = location.getLatitude();
			catchLocLocation.Longitude = location.getLongitude();
		}
		return catchLocLocation;
	}

	public static ArrayList<CatchLocBeaconInfo> getMyLinkList(Context context) {
		return ApiComm.getPartnerBleList(context,
				Auth.getMemberInfo(context).PartnerSn, Auth.getUsn(context));
	}

	/**
	 * 상품 번호와 상품 Type으로 상품 리스트 요청
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @param goodsSn
	 *            상품 번호(0 이하이면 Type만 비교)
	 * @param goodsType
	 *            상품 Type
	 * @return CatchLocShopInfo의 Array List를 반환함
	 */
	public static ArrayList<CatchLocShopInfo> getGoodsList(Context context,
			int goodsSn, String goodsType) {
		// 전체 상품 리스트 업데이트
		ArrayList<CatchLocShopInfo> listCatchLocShopInfo = ApiComm
				.getShopList(context, goodsType);
		ArrayList<CatchLocShopInfo> listReturnCatchLocShopInfo = new ArrayList<CatchLocShopInfo>();

		for (int i = 0; i < listCatchLocShopInfo.size(); i++) {
			CatchLocShopInfo shopInfo = listCatchLocShopInfo.get(i);
			if (goodsSn > 0) {
				if (shopInfo.GoodsSn == goodsSn
						&& listCatchLocShopInfo.get(i).GoodsType
								.equals(goodsType)) {
					listReturnCatchLocShopInfo.add(listCatchLocShopInfo.get(i));
				}
			} else {
				if (shopInfo.GoodsType.equals(goodsType)) {
					listReturnCatchLocShopInfo.add(listCatchLocShopInfo.get(i));
				}
			}
		}
		return listReturnCatchLocShopInfo;
	}

	/**
	 * GCM Push Service 사용 여부 확인
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @return 사용 여부
	 */
	public static boolean isGcmPushService(Context context) {
		return GcmService.isGcmEnabled(context);
	}

	/**
	 * GCM Push Service 설정
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @param sw
	 *            on/off option
	 * @param senderID
	 *            sender ID
	 */
	public static void setGcmPushService(Context context, boolean sw,
			String senderID) {
		// GCM Push Service 사용 가능 여부 설정
		GcmService.setPartnerGcmEnabled(context, sw);

		// SENDER ID 등록(GCM PUSH에 필요함)
		GcmService.setSenderId(context, senderID);
	}

	/**
	 * 그룹 위치 메시지 전송
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @param catchLocMessageInfo
	 *            전송할 메시지
	 * @return 전송 결과
	 */
	public static CatchLocResult sendMessageGroup(Context context,
			CatchLocMessageInfo catchLocMessageInfo) {
		ApiResult apiResult;
		catchLocMessageInfo.MessageType = 18002;
		apiResult = ApiComm.sendCatchLocMessage(context,
				Auth.getMemberInfo(context).PartnerSn, Auth.getUsn(context),
				catchLocMessageInfo);

		// 리턴 값 설정
		CatchLocResult result = new CatchLocResult();
		result.IsOk = apiResult.isSuccess;
		result.Code = apiResult.message;
		result.CodeSn = apiResult.resultCode;
		result.Message = apiResult.resultData;
		result.ExtMessage = apiResult.errorMessage;

		return result;
	}

	/**
	 * 그룹을 생성함
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @param name
	 *            그룹명
	 * @param introText
	 *            그룹소개
	 * @param expireDate
	 *            만료기간
	 * @param locationTime
	 *            위치 설정 가능 시간
	 * @param radius
	 *            반경
	 * @param latitude
	 *            위도
	 * @param longitude
	 *            경도
	 * @return 그룹 생성 결과
	 */
	public static CatchLocResult setCreateGroup(Context context, String name,
			String introText, long expireDate, int locationTime,
			float radius, double latitude, double longitude) {
		CatchLocResult result;

		// 그룹 생성
		result = ApiComm.setCreateGroup(context,
				Auth.getMemberInfo(context).PartnerSn, Auth.getUsn(context),
				name, introText, expireDate, locationTime, radius, latitude,
				longitude);
		if (result.IsOk)
			ApiComm.familyGroups = null;

		return result;
	}

	/**
	 * 그룹에 초대하기 위한 암호화된 초대키 생성
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @param groupInfo
	 *            그룹 정보
	 * @param invMemberInfo
	 *            초대 대상 회원 정보
	 * @return 초대키
	 */
	public static String setCrypto(Context context, GroupInfo groupInfo,
			MemberInfo invMemberInfo) {
		String grantMode = "H";
		if (groupInfo.Mode > 0) {
			grantMode = "W";
		}
		long nowDate = new Date().getTime();
		String intentKey = "" + groupInfo.GroupSn + "/" + invMemberInfo.Usn
				+ "/" + grantMode + "/" + nowDate;
		String crypto = SimpleCrypto.encrypt("CRYPTO_KEY_PLACEHOLDER", intentKey);
		return crypto;
	}

	/**
	 * 회원 탈퇴 처리
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @return 탈퇴 결과
	 */
	public static CatchLocResult setWithdrawClientMember(Context context) {
		CatchLocResult catchLocResult;
		catchLocResult = ApiComm.setWithdrawProcess(context,
				Auth.getMemberInfo(context).PartnerSn, Auth.getUsn(context));
		return catchLocResult;
	}

	/**
	 * 알림 옵션 설정
	 */
	public static void setNotificationOption(String title, String message,
			String subTitle, String tickerText, Bitmap largeIcon) {
		notifyTitle = title;
		notifyMessage = message;
		notifySubtitle = subTitle;
		notifyTicker = tickerText;
		notifyIcon = largeIcon;
	}

	/**
	 * WIFI 사용 옵션 설정
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 */
	public static void setWifiEnableOption(Context context, int option) {
		CommonUtil.setWifiEnableOption(context, option);
	}

	/**
	 * 위치 수집 주기 설정
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 */
	public static void setLocationInterval(Context context, int interval) {
		// 사용자에 따라 기본 설정 시간을 설정할 수 있음.
		locationInterval = interval;
		CommonUtil.setLocationInterval(context, interval);
		ApiComm.setLocationInterval(context, Auth.getUsn(context),
				getLocationInterval(context));
		CommonUtil.startLocationService(context);
	}

	/**
	 * 위치 수집 가능 시간 조회
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 */
	public static long getLocationEnableTime(Context context) {
		return CommonUtil.getLocationEnableTime(context);
	}

	/**
	 * 위치 수집 가능 시간 설정
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 */
	public static void setLocationEnableTime(Context context, long enableTime) {
		CommonUtil.setLocationEnableTime(context, enableTime);
	}

	/**
	 * 위치 수집 주기 조회
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 */
	public static int getLocationInterval(Context context) {
		return locationInterval;
	}

	public static void startBeaconService(Context context, int scanMode) {
		// 스캔이 읽는 서버 설정이 없으면 먼저 불러오기
		if (Common.SERVER_SETTINGS.beaconUuids.isEmpty())
			ApiComm.loadServerSettings(context);
		if (CommonUtil.startBeaconScan(context, scanMode))
			ApiComm.loadServerSettings(context);
	}

	public static void stopBeaconService(Context context) {
		CommonUtil.stopBeaconScan(context);

	}

	public static void startLocationUpdate(Context context) {
		MyLocationUpdater.startLocationUpdates(context, 5, 20000L);

	}

	public static void stopLocationUpdate(Context context) {
		MyLocationUpdater.stopLocationUpdates(context);
	}

	public static void stopLocationService(Context context) {
		CommonUtil.setLocationServiceEnabled(context, false);
		context.getSharedPreferences("mypref", 0);
		CommonUtil.stopLocationService(context);
		try {
			context.getApplicationContext().unregisterReceiver(MyLocationService.locationReceiver);
			MyLocationService.locationReceiver = null;
		} catch (Exception e) {

		}
	}

	/**
	 * 패키지명과 광고 ID로 회원의 고유한 값을 생성하여 회원키로 사용하기 위한 함수
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @return 회원의 고유한 값인 멤버 키
	 */
	public static String getMemberKeyDefault(Context context) {
		String MEMBER_KEY = "";
		StringBuilder deviceDescBuider = new StringBuilder();

		// 패키지명 얻기
		deviceDescBuider.append(context.getApplicationInfo().packageName);
		deviceDescBuider.append("|");

		// 광고 ID 얻기
		String advertisingId = "";
		try {
			advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context)
					.getId();
		} catch (Exception e) {

		}
		deviceDescBuider.append(advertisingId);

		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");

			byte[] dataByte = deviceDescBuider.toString().getBytes();

			md.update(dataByte, 0, dataByte.length);
			// Gets hash values
			byte[] sha1hash = md.digest();
			BigInteger bi = new BigInteger(1, sha1hash);
			MEMBER_KEY = bi.toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return MEMBER_KEY;
	}

	/**
	 * 그룹 키를 확인하는 함수
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @return 그룹 키
	 */
	public static String getGroupKey(Context context) {
		return groupKey;
	}

	public static String getMemberName(Context context) {
		return memberName;
	}

	public static String getRequestId(Context context) {
		return requestId;
	}

	/**
	 * 회원 키 확인(없으면 저장된 값을 사용)
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @return MEMBER KEY
	 */
	public static String getMemberKey(Context context) {
		if (memberKey == null || memberKey.equals(""))
			memberKey = context.getSharedPreferences("mypref", 0).getString(
					"PARTNER_MEMBER_KEY", "");

		return memberKey;
	}

	/**
	 * 제휴사 API 키 확인(없으면 저장된 값을 사용)
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @return API KEY
	 */
	public static String getPartnerKey(Context context) {
		if (partnerKey == null || partnerKey.equals(""))
			partnerKey = context.getSharedPreferences("mypref", 0).getString(
					"PARTNER_API_KEY", "");

		return partnerKey;
	}

	public static String getPartnerID(Context context) {
		return context.getSharedPreferences("mypref", 0).getString(
				"PARTNER_ID", "");
	}

	public static String getPartnerName(Context context) {
		return context.getSharedPreferences("mypref", 0).getString(
				"PARTNER_NAME", "");
	}

	/**
	 * 키가 설정되어 있고 로그인되어 있지 않으면 로그인
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 */
	public static void openStatusManager(Context context) {
		String savedPartnerKey = getPartnerKey(context);
		String savedMemberKey = getMemberKey(context);
		if (savedPartnerKey != null && !savedPartnerKey.equals("")
				&& savedMemberKey != null && !savedMemberKey.equals("")
				&& !Auth.isLoggedIn(context)) {
			Auth.loginWithCache(context, false);
		}
	}

	/**
	 * 사용자의 핀번호 확인
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @return 멤버의 핀번호 정보
	 */
	public static String getMemberPincode(Context context) {
		if (!Auth.isLoggedIn(context))
			Auth.loginWithCache(context, false);

		return Auth.getMemberInfo(context).PinCode;
	}

	/**
	 * 광고 ID 조회
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @return 광고 ID(조회 실패 시 빈 문자열)
	 */
	public static String getAdvertisingId(Context context) {
		String advertisingId = "";

		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient
					.getAdvertisingIdInfo(context);
			advertisingId = adInfo.getId();
		} catch (Exception e) {

		}
		return advertisingId;
	}

	/**
	 * 내 위치정보 수신
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @return 단말의 마지막 위치
	 */
	public static Location getMyLastLocation(Context context) {
		return MyLocationUpdater.getLastLocation(context);
	}

	/**
	 * 멤버의 Marker 요청
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @param defaultMarker
	 *            기본 Marker
	 * @return 멤버에 대한 BitmapDescriptor 정보
	 */
	public static BitmapDescriptor getMemberMarker(
			Context context, String defaultMarker) {
		return CommonUtil.getMemberMarker(context, defaultMarker);
	}

	/**
	 * 위치 수집 서비스 시작
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @return 시작 결과
	 */
	public static CatchLocResult startLocationService(Context context, int launchTime, String groupKey, String requestId, String memberName) {
		CatchLocResult result = new CatchLocResult();
		CatchlocLibs.groupKey = groupKey;
		CatchlocLibs.requestId = requestId;
		CatchlocLibs.memberName = memberName;
	    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isGPSEnabled && !isNetworkEnabled) {
            // 위치 제공자가 모두 꺼져 있는 경우
			result.IsOk = false;
			result.Code = "NO_LOCATION_AGREE";
			result.Message = "No location provider set. Please turn on location service";
            return result;
           
        }
		
		if (CatchlocLibs.getMemberKey(context) == null
				|| CatchlocLibs.getMemberKey(context).equals("")) {
			// MEMBER_KEY 정보가 없는 경우라면...
			result.IsOk = false;
			result.Code = "NOT_SET_MEMBER_KEY";
			result.Message = "User identification key [MEMBER_KEY] has not been set.";
			// 전역 변수 초기화
			partnerKey = null;
			memberKey = null;
			return result;
		}

		if (CatchlocLibs.getPartnerKey(context) == null
				|| CatchlocLibs.getPartnerKey(context).equals("")) {
			result.IsOk = false;
			result.Code = "NOT_SET_API_KEY";
			result.Message = "Partner identification key [API_KEY] has not been set.";
			// 전역 변수 초기화
			partnerKey = null;
			memberKey = null;
			return result;
		}

		// 라이센스가 없다면...
		if (CatchlocLibs.getLicenseInfo(context) == null
				|| CatchlocLibs.getLicenseInfo(context).licenseFlag == 0) {
			result.IsOk = false;
			result.Code = "NO_CATHCLOC_LICENSE";
			result.Message = "Here is no CatchLoc license. Please check the API KEY.";
			// 전역 변수 초기화
			partnerKey = null;
			memberKey = null;
			return result;
		}

		result.IsOk = true;
		result.Code = "SUCCESS";
		result.Message = "CatchLoc will begin collecting location.";

		// Start Location Service
		CommonUtil.setLocationServiceEnabled(context, true);

		CommonUtil.startLocationService(context);

		return result;
	}

	/**
	 * CatchLoc 시작(로그인, 필요 시 회원 가입 후 위치 수집 시작)
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @param partnerKey
	 *            제휴사 API KEY
	 * @param groupKey
	 *            그룹 키
	 * @param memberName
	 *            회원 이름
	 * @param memberPhone
	 *            회원 핸드폰 번호
	 * @param requestId
	 *            위치정보 요청 아이디
	 * @param interval
	 *            위치 수집 주기(단위:초)
	 * @param keepSetting
	 *            가입 직후 위치 수집 설정을 유지할지 여부
	 * @return 시작 결과
	 */
	public static CatchLocResult startCatchLoc(Context context,
			String partnerKey, String groupKey, String memberName,
			String memberPhone, String requestId, int interval,
			boolean keepSetting) {

		SharedPreferences pref = context.getSharedPreferences("mypref", 0);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("END_SERVICE", false);
		edit.commit();

		CatchlocLibs.partnerKey = partnerKey;
		// 회원 키는 단말 정보로 생성
		CatchlocLibs.memberKey = getMemberKeyDefault(context);

		licenseInfo = null;
		CatchlocLibs.groupKey = groupKey;
		CatchlocLibs.requestId = requestId;
		CatchlocLibs.memberName = memberName;
		CatchlocLibs.memberPhone = memberPhone;
		locationInterval = interval;

		CommonUtil.setLocationInterval(context, interval);

		// 결과 정보
		CatchLocResult result = new CatchLocResult();

		CommonUtil.setLocationServiceEnabled(context, true);

		// 기존 저장되어 있던 설정 정보 초기화
		edit.putString("PARTNER_API_KEY", "");
		edit.putString("PARTNER_ID", "");
		edit.putString("PARTNER_NAME", "");
		edit.putString("MEMBER_NAME", "" + memberName);
		edit.putString("MEMBER_PHONE", "" + memberPhone);
		edit.putString("REQUEST_ID", "" + requestId);
		edit.putString("GROUP_KEY", "" + CatchlocLibs.groupKey);
		edit.putString("PARTNER_MEMBER_KEY", CatchlocLibs.memberKey);
		edit.commit();

		if (CatchlocLibs.memberKey == null || CatchlocLibs.memberKey.equals("")) {
			// MEMBER_KEY 정보가 없는 경우라면...
			result.IsOk = false;
			result.Code = "NOT_SET_MEMBER_KEY";
			result.Message = "User identification key [MEMBER_KEY] has not been set.";
			// 전역 변수 초기화
			CatchlocLibs.partnerKey = null;
			CatchlocLibs.memberKey = null;
			return result;
		}

		if (CatchlocLibs.partnerKey != null && !CatchlocLibs.partnerKey.equals("")) {
			// 지정된 API KEY로 라이센스 요청
			licenseInfo = ApiComm.getPartnerLicense(context, CatchlocLibs.partnerKey);
		}

		// 로그인 요청
		Auth.loginWithCache(context, false);

		// 로그인 실패
		if (Auth.getUsn(context) < 0) {
			result.IsOk = false;
			result.Code = "COMMON_ERROR_SYSTEM";
			result.Message = "[1] This is a system error. After a while, please try again. / "
					+ CatchlocLibs.memberKey
					+ "/"
					+ pref.getInt("HTTP_RESPONSE_CODE", 0)
					+ "/"
					+ pref.getString("HTTP_EXCEPTION", "");

			// 전역 변수 초기화
			CatchlocLibs.partnerKey = null;
			CatchlocLibs.memberKey = null;

			return result;
		}
		if (Auth.getUsn(context) == 0) {
			// 회원 정보가 없으면 가입 후 다시 로그인
			ApiComm.createMember(context,
					CatchlocLibs.getLicenseInfo(context) == null ? 0 : licenseInfo.maxCount,
					CatchlocLibs.memberKey, CatchlocLibs.memberKey);
			Auth.loginWithCache(context, false);

			if (Auth.getUsn(context) <= 0) {
				// 로그인 실패 (2차)
				result.IsOk = false;
				result.Code = "COMMON_ERROR_SYSTEM";
				result.Message = "[2] This is a system error. After a while, please try again.";

				// 전역 변수 초기화
				CatchlocLibs.partnerKey = null;
				CatchlocLibs.memberKey = null;
				return result;
			} else {
				if (!keepSetting)
					CommonUtil.setLocationServiceEnabled(context, false);
			}
		}

		ApiComm.setLocationInterval(context, Auth.getUsn(context), interval);

		if (CatchlocLibs.partnerKey == null || CatchlocLibs.partnerKey.equals("")) {
			result.IsOk = false;
			result.Code = "NOT_SET_API_KEY";
			result.Message = "[3] Partner identification key [API_KEY] has not been set.";

			// 로그인 정보에 저장된 API KEY 사용
			String storedPartnerKey = Auth.getMemberInfo(context).PartnerKey;
			CatchlocLibs.partnerKey = storedPartnerKey;
			if (storedPartnerKey == null || storedPartnerKey.equals(""))
				return result;
			licenseInfo = ApiComm.getPartnerLicense(context, CatchlocLibs.partnerKey);
		}

		// 서버 구성정보 불러오기
		ApiComm.loadServerSettings(context);

		// 라이센스가 없다면...
		if (licenseInfo == null || licenseInfo.licenseFlag == 0) {
			result.IsOk = false;
			result.Code = "NO_CATHCLOC_LICENSE";
			result.Message = "Here is no CatchLoc license. Please check the API KEY.";
			// 전역 변수 초기화
			CatchlocLibs.partnerKey = null;
			CatchlocLibs.memberKey = null;

			return result;
		}

		int memberLocationInterval = Auth.getMemberInfo(context).LocationInterval;
		long intLocInterval = interval;
		boolean locationEnable = Auth.getMemberInfo(context).LocationEnable;

		// 초 단위 설정
		if (intLocInterval == 0L)
			intLocInterval = 10000L;
		else
			intLocInterval *= 1000L;

		edit.putBoolean("SETTING_LOCATION_ENABLE", locationEnable);
		edit.putLong("SETTING_LOCATION_INTERVAL", intLocInterval);
		edit.commit();

		edit.putString("PARTNER_API_KEY", CatchlocLibs.partnerKey);
		edit.putString("PARTNER_ID", licenseInfo.licenseCode);
		edit.putString("PARTNER_NAME", licenseInfo.licenseName);
		edit.putString("PARTNER_MEMBER_KEY", CatchlocLibs.memberKey);
		edit.commit();

		// Start Location Service
		CommonUtil.setLocationOptionSchedule(context);

		CommonUtil.startLocationService(context);

		// C2DM Notification Register
		if (GcmService.isGcmEnabled(context)) {
			GcmService.setStartGcmRegister(context);
		}

		result.IsOk = true;
		result.Code = "SUCCESS";
		result.Message = "CatchLoc will begin collecting location.";

		SharedPreferences.Editor edit1 = pref.edit();
		edit1.putInt("HTTP_RESPONSE_CODE", 0);
		edit1.commit();

		return result;
	}

	/**
	 * CatchLoc 시작(로그인, 필요 시 회원 가입 후 위치 수집 시작)
	 * 
	 * @param context
	 *            안드로이드 Activity의 Context
	 * @param partnerKey
	 *            제휴사 API KEY
	 * @param groupKey
	 *            그룹 키
	 * @param memberName
	 *            회원 이름
	 * @param requestId
	 *            위치정보 요청 아이디
	 * @param keepSetting
	 *            가입 직후 위치 수집 설정을 유지할지 여부
	 * @return 시작 결과
	 */
	public static CatchLocResult startCatchLoc(Context context,
			String partnerKey, String groupKey, String memberName,
			String requestId, boolean keepSetting) {
		SharedPreferences.Editor edit = context.getSharedPreferences(
				"mypref", 0).edit();
		edit.putBoolean("END_SERVICE", false);
		edit.putBoolean("FIRST_VERSION", true);
		edit.commit();

		CatchlocLibs.partnerKey = partnerKey;
		// 회원 키는 단말 정보로 생성
		CatchlocLibs.memberKey = getMemberKeyDefault(context);
		licenseInfo = null;
		CatchlocLibs.groupKey = groupKey;
		CatchlocLibs.requestId = requestId;
		CatchlocLibs.memberName = memberName;

		// 결과 정보
		CatchLocResult result = new CatchLocResult();

		CommonUtil.setLocationServiceEnabled(context, true);

		// 기존 저장되어 있던 설정 정보 초기화
		edit.putString("PARTNER_API_KEY", "");
		edit.putString("PARTNER_ID", "");
		edit.putString("PARTNER_NAME", "");
		edit.putString("MEMBER_NAME", "" + memberName);
		edit.putString("REQUEST_ID", "" + requestId);
		edit.putString("GROUP_KEY", "" + CatchlocLibs.groupKey);
		edit.putString("PARTNER_MEMBER_KEY", CatchlocLibs.memberKey);
		edit.commit();

		if (CatchlocLibs.memberKey == null || CatchlocLibs.memberKey.equals("")) {
			// MEMBER_KEY 정보가 없는 경우라면...
			result.IsOk = false;
			result.Code = "NOT_SET_MEMBER_KEY";
			result.Message = "User identification key [MEMBER_KEY] has not been set.";
			// 전역 변수 초기화
			CatchlocLibs.partnerKey = null;
			CatchlocLibs.memberKey = null;
			return result;
		}

		if (CatchlocLibs.partnerKey != null && !CatchlocLibs.partnerKey.equals("")) {
			// 지정된 API KEY로 라이센스 요청
			licenseInfo = ApiComm.getPartnerLicense(context, CatchlocLibs.partnerKey);
		}

		// 로그인 요청
		Auth.loginWithCache(context, false);

		// 로그인 실패
		if (Auth.getUsn(context) < 0) {
			result.IsOk = false;
			result.Code = "COMMON_ERROR_SYSTEM";
			result.Message = "[1] This is a system error. After a while, please try again. / "
					+ CatchlocLibs.memberKey;

			// 전역 변수 초기화
			CatchlocLibs.partnerKey = null;
			CatchlocLibs.memberKey = null;
			return result;
		}

		if (Auth.getUsn(context) == 0) {
			// 회원 정보가 없으면 가입 후 다시 로그인
			ApiComm.createMember(context,
					CatchlocLibs.getLicenseInfo(context) == null ? 0 : licenseInfo.maxCount,
					CatchlocLibs.memberKey, CatchlocLibs.memberKey);
			Auth.loginWithCache(context, false);
			if (Auth.getUsn(context) <= 0) {
				// 로그인 실패 (2차)
				result.IsOk = false;
				result.Code = "COMMON_ERROR_SYSTEM";
				result.Message = "[2] This is a system error. After a while, please try again. / "
						+ CatchlocLibs.memberKey;

				// 전역 변수 초기화
				CatchlocLibs.partnerKey = null;
				CatchlocLibs.memberKey = null;
				return result;
			} else {
				if (!keepSetting)
					CommonUtil.setLocationServiceEnabled(context, false);
			}
		}

		ApiComm.setLocationInterval(context, Auth.getUsn(context), 0);

		if (CatchlocLibs.partnerKey == null || CatchlocLibs.partnerKey.equals("")) {
			result.IsOk = false;
			result.Code = "NOT_SET_API_KEY";
			result.Message = "[3] Partner identification key [API_KEY] has not been set. / "
					+ CatchlocLibs.memberKey;

			// 로그인 정보에 저장된 API KEY 사용
			String storedPartnerKey = Auth.getMemberInfo(context).PartnerKey;
			CatchlocLibs.partnerKey = storedPartnerKey;
			if (storedPartnerKey == null || storedPartnerKey.equals(""))
				return result;
			licenseInfo = ApiComm.getPartnerLicense(context, CatchlocLibs.partnerKey);
		}

		// 서버 구성정보 불러오기
		ApiComm.loadServerSettings(context);

		// 라이센스가 없다면...
		if (licenseInfo == null || licenseInfo.licenseFlag == 0) {
			result.IsOk = false;
			result.Code = "NO_CATHCLOC_LICENSE";
			result.Message = "Here is no CatchLoc license. Please check the API KEY. / "
					+ CatchlocLibs.memberKey;
			// 전역 변수 초기화
			CatchlocLibs.partnerKey = null;
			CatchlocLibs.memberKey = null;
			return result;
		}

		long localInterval = Auth.getMemberInfo(context).LocationInterval;
		boolean locationEnable = Auth.getMemberInfo(context).LocationEnable;

		if (localInterval == 0L)
			localInterval = 10000L;
		else {
			localInterval *= 60L * 1000L; // 분 단위 설정

		}

		edit.putBoolean("SETTING_LOCATION_ENABLE", locationEnable);
		edit.putLong("SETTING_LOCATION_INTERVAL", localInterval);
		edit.commit();

		edit.putString("PARTNER_API_KEY", CatchlocLibs.partnerKey);
		edit.putString("PARTNER_ID", licenseInfo.licenseCode);
		edit.putString("PARTNER_NAME", licenseInfo.licenseName);
		edit.putString("PARTNER_MEMBER_KEY", CatchlocLibs.memberKey);
		edit.commit();

		// Start Location Service
		CommonUtil.setLocationOptionSchedule(context);

		CommonUtil.startLocationService(context);

		// C2DM Notification Register
		if (GcmService.isGcmEnabled(context)) {
			GcmService.setStartGcmRegister(context);
		}

		result.IsOk = true;
		result.Code = "SUCCESS";
		result.Message = "CatchLoc will begin collecting location. / "
				+ CatchlocLibs.memberKey;

		return result;
	}

}
