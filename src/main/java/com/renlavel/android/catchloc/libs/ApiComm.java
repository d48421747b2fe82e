/*
 * Builds every server call the same way: post gathers the session string, the api name and
 * alternating key/value arguments, httpPost sends them, and object, array, result and apiResult
 * turn the body into JSON or result objects, mapping any failure to null, an empty list or a FAIL
 * code. The many wrappers below only name the call and its fields, then copy answer fields into
 * the library's data classes. Shared state is the static lastResponseCode, the cached familyGroups
 * list and the "mypref" preferences, where post records each call's HTTP code and exception text.
 * initialize hands the context to Auth, which supplies the session string.
 */
package com.renlavel.android.catchloc.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The server layer: every call is a form POST of "api=<name>" and its values (with the session
 * string of Auth) to the API URL, answered in JSON. Times go out and come back in seconds and are
 * kept in milliseconds. The system property "catchloc.api.url", when set, replaces the API URL.
 */
class ApiComm {
	/**
	 * httpPost compares against this exact string with equals, so only calls made to this URL can
	 * be redirected by the system property.
	 */
	static final String API_URL = "https://cms.service.example/apis/api.php";
	/**
	 * Milliseconds, used both as the connect timeout and as the read timeout, so each phase may
	 * wait up to 15 seconds.
	 */
	static final int TIMEOUT = 15000;
	/**
	 * post resets this to 0 before each call, so a call that fails before any response is recorded
	 * with code 0.
	 */
	static int lastResponseCode = 0;
	/**
	 * null means nothing has been fetched yet, which makes the next getMyFamilyGroup fetch from
	 * the server.
	 */
	static ArrayList<GroupInfo> familyGroups = null;

	static void initialize(Context context) {
		Auth.initialize(context);
	}

	/**
	 * @return the response body, or "ERROR" when the server does not answer 200
	 */
	static String httpPost(String url, int timeout, HashMap<String, String> parameters) throws Exception {
		// The property is read twice, so an unset property keeps the given URL; any url other than
		// API_URL is never replaced.
		if (url.equals(API_URL) && System.getProperty("catchloc.api.url") != null) {
			url = System.getProperty("catchloc.api.url");
		}
		// Keys and values are URL-encoded as UTF-8 and joined with '&', a null value becoming an
		// empty one; for example api "a b" and x null give api=a+b&x=, in HashMap order, so field
		// order is not fixed.
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			if (form.length() > 0) form.append('&');
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		// The connection is opened before the try, so a malformed URL throws to post without
		// reaching the finally block.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body has to be written and closed before getResponseCode, which sends the
			// request and waits for the status line.
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Stored before the status check so post can record non-200 codes as well as 200.
			lastResponseCode = conn.getResponseCode();
			if (lastResponseCode != HttpURLConnection.HTTP_OK) {
				// A non-200 answer gives the literal "ERROR", which isEmpty treats as no answer;
				// finally still disconnects.
				return "ERROR";
			}
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} finally {
			// Runs on every path, including exceptions from writing or reading, which then
			// propagate to post.
			conn.disconnect();
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
		// The stream is closed here, so the caller must not use it again.
		in.close();
		return buffer.toByteArray();
	}

	/**
	 * Posts one call. The HTTP code and any exception text are kept in HTTP_RESPONSE_CODE and
	 * HTTP_EXCEPTION for the error messages of CatchlocLibs.
	 *
	 * @return the body, or "" on a network failure
	 */
	static String post(Context context, String api, Object... keyValues) {
		// A HashMap, so a repeated key in keyValues keeps its last value, and a "session" or "api"
		// key passed in keyValues overrides the two set here.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("session", Auth.getAuthInfo(context));
		parameters.put("api", api);
		// Pairs are read two at a time and an odd trailing key is dropped; values go through
		// String.valueOf, so 3 becomes "3", null becomes "null" and a JSONArray its JSON text.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			parameters.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
		}
		// Both keys are rewritten on every call, so they always describe the latest call; commit
		// writes them synchronously before the body is returned.
		SharedPreferences.Editor editor = context.getSharedPreferences("mypref", 0).edit();
		String body;
		lastResponseCode = 0;
		// Any exception, such as a timeout or unknown host, becomes an empty body with its text
		// saved; a non-200 answer instead leaves HTTP_EXCEPTION empty and a non-200 code.
		try {
			body = httpPost(API_URL, TIMEOUT, parameters);
			editor.putString("HTTP_EXCEPTION", "");
		} catch (Exception e) {
			body = "";
			editor.putString("HTTP_EXCEPTION", e.toString());
		}
		editor.putInt("HTTP_RESPONSE_CODE", lastResponseCode);
		editor.commit();
		return body;
	}

	static boolean isEmpty(String body) {
		// The three bodies meaning no answer: null, "" from an exception, and "ERROR" from a
		// non-200 status.
		return body == null || body.equals("") || body.equals("ERROR");
	}

	/** The answer as an object, or null. */
	static JSONObject object(Context context, String api, Object... keyValues) {
		String body = post(context, api, keyValues);
		try {
			// A body that is not a JSON object, such as a JSON array or an HTML page, also gives
			// null.
			return isEmpty(body) ? null : new JSONObject(body);
		} catch (Exception e) {
			return null;
		}
	}

	/** The answer as a list; empty when there is none. */
	static JSONArray array(Context context, String api, Object... keyValues) {
		String body = post(context, api, keyValues);
		try {
			// Parse failures give an empty list too, so callers cannot tell a failed call from an
			// empty answer.
			return isEmpty(body) ? new JSONArray() : new JSONArray(body);
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	/** A {"result","code","message"} answer; "FAIL" when there is none. */
	static CatchLocResult result(Context context, String api, Object... keyValues) {
		CatchLocResult ret = new CatchLocResult();
		JSONObject jo = object(context, api, keyValues);
		if (jo == null) {
			// Code "FAIL" marks a call without a parsed answer; ExtMessage carries the exception
			// text, which is empty when the server answered non-200.
			ret.Code = "FAIL";
			ret.ExtMessage = context.getSharedPreferences("mypref", 0).getString("HTTP_EXCEPTION", "");
			return ret;
		}
		// Only the exact string "OK" counts as success; a missing result field gives "" and so
		// false.
		ret.IsOk = jo.optString("result").equals("OK");
		ret.Code = jo.optString("code");
		ret.CodeSn = jo.optInt("code_sn");
		ret.Message = jo.optString("message");
		return ret;
	}

	/** The same answer as an ApiResult: the code goes to message, the message to resultData. */
	static ApiResult apiResult(Context context, String api, Object... keyValues) {
		CatchLocResult result = result(context, api, keyValues);
		ApiResult ret = new ApiResult();
		ret.isSuccess = result.IsOk;
		ret.message = result.Code;
		ret.resultCode = result.CodeSn;
		ret.resultData = result.Message;
		// ExtMessage is set by result only on its FAIL path.
		ret.errorMessage = result.ExtMessage;
		return ret;
	}

	static String fileData(File file) {
		// A null or missing file gives "", the same as an unreadable one, so the server gets an
		// empty field instead of no field.
		if (file == null || !file.exists()) return "";
		try {
			// NO_WRAP keeps the Base64 text on one line for the form value; the whole file is read
			// into memory first.
			return Base64.encodeToString(readAll(new FileInputStream(file)), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	//---------------------------------------------------
	// 로그인, 라이센스, 회원
	//---------------------------------------------------
	static MemberInfo parseMember(JSONObject jo) {
		// Missing fields fall back to "" and 0, except those whose default is m's own field, which
		// keep MemberInfo's initial values.
		MemberInfo m = new MemberInfo();
		m.Usn = jo.optInt("usn");
		m.UserID = jo.optString("user_id");
		m.Platform = jo.optString("platform", m.Platform);
		m.AppInfo = jo.optString("app_info", m.AppInfo);
		m.Name = jo.optString("name");
		m.Phone = jo.optString("phone");
		m.Status = jo.optString("status");
		m.Type = jo.optString("type", m.Type);
		m.PartnerSn = jo.optInt("partner_sn");
		m.PartnerType = jo.optString("partner_type");
		m.PartnerKey = jo.optString("partner_key");
		// Server dates are seconds; times 1000 gives milliseconds, for example 1600000000 becomes
		// 1600000000000, and a missing date stays 0.
		m.ValidDate = jo.optLong("valid_date") * 1000;
		m.PinCode = jo.optString("pin_code");
		m.RegDate = jo.optLong("reg_date") * 1000;
		m.RegId = jo.optString("reg_id");
		m.ImgName = jo.optString("img_name");
		m.Path = jo.optString("path");
		m.Mode = jo.optInt("mode");
		m.PremiumRemain = jo.optInt("premium_remain");
		m.LocationInterval = jo.optInt("location_interval", m.LocationInterval);
		m.LocationEnable = jo.optBoolean("location_enable", m.LocationEnable);
		m.LastLatitude = jo.optDouble("last_latitude", 0);
		m.LastLongitude = jo.optDouble("last_longitude", 0);
		m.LastAccuracy = (float) jo.optDouble("last_accuracy", 0);
		m.LastLocationInDate = jo.optLong("last_location_in_date") * 1000;
		m.LastLocationOutDate = jo.optLong("last_location_out_date") * 1000;
		m.LocationStatus = jo.optBoolean("location_status");
		m.DeviceStatus = jo.optBoolean("device_status");
		m.GroupSn = jo.optInt("group_sn");
		m.GroupName = jo.optString("group_name");
		m.Battery = jo.optInt("battery");
		return m;
	}

	/** A member that could not be fetched: usn -1, which the callers take as an error. */
	static MemberInfo failedMember() {
		MemberInfo m = new MemberInfo();
		// Status is set to "" so callers reading it after a failure get an empty string.
		m.Usn = -1;
		m.Status = "";
		return m;
	}

	/**
	 * Logs the member in by member key. An unknown key gives usn 0 (not a member yet).
	 */
	static LoginProcessData loginProcess(Context context, boolean auto, String licenseKey, String memberKey, String countryCode) {
		LoginProcessData data = new LoginProcessData();
		JSONObject jo = object(context, "login_process", "license_key", licenseKey, "member_key", memberKey,
				"country", countryCode, "auto", auto ? "Y" : "N");
		// A failed call returns here with usn -1, before isLoggedIn or catchLocMember are filled.
		if (jo == null) {
			data.member = failedMember();
			return data;
		}
		data.member = parseMember(jo);
		// member_sn and user_id come from the answer, the member key from the argument, and the
		// rest is copied from the parsed member.
		data.catchLocMember.MemberSn = jo.optInt("member_sn");
		data.catchLocMember.MemberID = jo.optString("user_id");
		data.catchLocMember.MemberKey = memberKey;
		data.catchLocMember.MemberName = data.member.Name;
		data.catchLocMember.MemberStatusStr = data.member.Status;
		data.catchLocMember.PinCode = data.member.PinCode;
		data.catchLocMember.LastLatitude = data.member.LastLatitude;
		data.catchLocMember.LastLongitude = data.member.LastLongitude;
		// The last location time is the member's out date, not the in date.
		data.catchLocMember.LastLocationDate = data.member.LastLocationOutDate;
		data.catchLocMember.Battery = data.member.Battery;
		// Only a positive usn counts as logged in, so usn 0 for an unknown key gives false.
		data.isLoggedIn = data.member.Usn > 0;
		return data;
	}

	static MemberInfo memberVerify(Context context, String licenseKey, String memberKey, String countryCode, String mode) {
		JSONObject jo = object(context, "member_verify", "license_key", licenseKey, "member_key", memberKey,
				"country", countryCode, "mode", mode);
		// Unlike getMemberInfo, a failed call gives the usn -1 member rather than null.
		return jo == null ? failedMember() : parseMember(jo);
	}

	/**
	 * @return the partner's licence as the server states it, or null when the server gave none
	 */
	static LicenseInfo getPartnerLicense(Context context, String partnerKey) {
		// The app's own package name is sent along with the partner key.
		JSONObject jo = object(context, "get_partner_license", "partner_key", partnerKey,
				"package", context.getPackageName());
		if (jo == null) return null;
		// A returned LicenseInfo can still hold zeros and empty strings when the answer lacks
		// those fields.
		LicenseInfo info = new LicenseInfo();
		info.licenseKey = jo.optString("license_key");
		info.licenseFlag = jo.optInt("license_flag");
		info.maxCount = jo.optInt("max_count");
		info.countB = jo.optInt("count_b");
		info.licenseCode = jo.optString("license_code");
		info.licenseName = jo.optString("license_name");
		info.licenseStatus = jo.optInt("license_status");
		// Start and end dates arrive in seconds and are kept in milliseconds.
		info.startDate = jo.optLong("start_date") * 1000;
		info.endDate = jo.optLong("end_date") * 1000;
		return info;
	}

	/**
	 * Signs the member up, with the name, phone, group key and request id startCatchLoc stored.
	 */
	static void createMember(Context context, int maxCount, String memberId, String password) {
		SharedPreferences pref = context.getSharedPreferences("mypref", 0);
		// Values never stored go out as empty strings, and the answer is not read.
		post(context, "create_member", "max_count", maxCount, "member_id", memberId, "password", password,
				"name", pref.getString("MEMBER_NAME", ""), "phone", pref.getString("MEMBER_PHONE", ""),
				"group_key", pref.getString("GROUP_KEY", ""), "request_id", pref.getString("REQUEST_ID", ""));
	}

	static CatchLocResult setJoinProcess(Context context, int countB, String email, String password, String username, String sur, String imgUsnUse) {
		return result(context, "set_join_process", "count_b", countB, "email", email, "password", password,
				"name", username, "sur", sur, "img_usn_use", imgUsnUse);
	}

	static CatchLocResult setWithdrawProcess(Context context, int partnerSn, int usn) {
		return result(context, "set_withdraw_process", "partner_sn", partnerSn, "usn", usn);
	}

	static CatchLocResult updateProfile(Context context, int countB, int usn, String name, boolean imageUploadAuto,
			File profileImage, File thumbImage, File extraImage, File extraThumbImage) {
		// Each image goes inline as Base64 text; a null or missing file sends an empty field, and
		// the auto flag goes out as Y or N.
		return result(context, "update_profile", "count_b", countB, "usn", usn, "name", name,
				"image_upload_auto", imageUploadAuto ? "Y" : "N", "profile_image", fileData(profileImage),
				"thumb_image", fileData(thumbImage), "extra_image", fileData(extraImage),
				"extra_thumb_image", fileData(extraThumbImage));
	}

	static CatchLocResult setMemberName(Context context, int countB, int usn, String name) {
		return result(context, "set_member_name", "count_b", countB, "usn", usn, "name", name);
	}

	static MemberInfo getMemberInfo(Context context, int countB, int usn) {
		JSONObject jo = object(context, "get_member_info", "count_b", countB, "usn", usn);
		// null, not a failed member, when the call fails.
		return jo == null ? null : parseMember(jo);
	}

	static MemberInfo getGroupMemberInfo(Context context, int partnerSn, int groupSn, int usn) {
		JSONObject jo = object(context, "get_group_member_info", "partner_sn", partnerSn, "group_sn", groupSn, "usn", usn);
		return jo == null ? null : parseMember(jo);
	}

	static String getUserHashKey(Context context, int partnerSn, String userSn) {
		JSONObject jo = object(context, "get_user_hash_key", "partner_sn", partnerSn, "user_sn", userSn);
		// "" when the call fails or the answer has no hash_key.
		return jo == null ? "" : jo.optString("hash_key");
	}

	static ApiResult getServerToken(Context context, String userId, String token) {
		return apiResult(context, "get_server_token", "user_id", userId, "token", token);
	}

	static ResultInfo regGcmRegId(Context context, String regId, int usn) {
		ResultInfo info = new ResultInfo();
		// Only the success flag of the answer is kept.
		info.success = result(context, "reg_gcm_reg_id", "reg_id", regId, "usn", usn).IsOk;
		return info;
	}

	static void responseEchoMessage(Context context, String type, String text) {
		// The answer is not read.
		post(context, "response_echo_message", "type", type, "text", text);
	}

	static ApiResult setReportServer(Context context, int reportType, String fileB, String textBody) {
		return apiResult(context, "set_report_server", "report_type", reportType, "file", fileB, "text", textBody);
	}

	/**
	 * @return the short link, or the link itself when the server gives none
	 */
	static String getShareUrl(Context context, String url) {
		JSONObject jo = object(context, "get_share_url", "url", url);
		return jo == null ? url : jo.optString("short_url", url);
	}

	/**
	 * Fills Common.SERVER_SETTINGS in place: the beacon UUIDs and the SOS interval.
	 */
	static void loadServerSettings(Context context) {
		// A failed call returns at once and leaves the current settings untouched.
		JSONObject jo = object(context, "get_server_settings");
		if (jo == null) return;
		ServerSettings settings = Common.SERVER_SETTINGS;
		JSONArray uuids = jo.optJSONArray("beacon_uuids");
		// The list is replaced only when the answer has beacon_uuids; an item without uuid or
		// prefix keeps BeaconUUID's defaults for them.
		if (uuids != null) {
			settings.beaconUuids.clear();
			for (int i = 0; i < uuids.length(); i++) {
				JSONObject item = uuids.optJSONObject(i);
				BeaconUUID uuid = new BeaconUUID();
				uuid.defaultUuid = item.optString("uuid", uuid.defaultUuid);
				uuid.namePrefix = item.optString("prefix", uuid.namePrefix);
				uuid.uuidName = item.optString("name");
				settings.beaconUuids.add(uuid);
			}
		}
		// A missing sos_interval keeps the current value.
		settings.sosInterval = jo.optLong("sos_interval", settings.sosInterval);
	}

	//---------------------------------------------------
	// 위치
	//---------------------------------------------------
	/**
	 * @param usn the member (CatchlocLibs) or the group (CatchLocAPI) the interval is set for
	 */
	static CatchLocResult setLocationInterval(Context context, int usn, int interval) {
		return result(context, "set_location_interval", "usn", usn, "interval", interval);
	}

	static CatchLocResult setLocationMode(Context context, int countB, int usn, int tarUsn, int mode, float accuracy, double latitude, double longitude) {
		// Numbers are sent as their String.valueOf text, so accuracy 5.0f goes out as "5.0".
		return result(context, "set_location_mode", "count_b", countB, "usn", usn, "tar_usn", tarUsn, "mode", mode,
				"accuracy", accuracy, "latitude", latitude, "longitude", longitude);
	}

	/**
	 * Sends one fix of the member.
	 */
	static ApiResult setLocation(Context context, int usn, Location location) {
		// getTime is milliseconds, so reg_date goes out in seconds, for example 1700000000123
		// becomes 1700000000.
		return apiResult(context, "set_location", "usn", usn, "provider", location.getProvider(),
				"latitude", location.getLatitude(), "longitude", location.getLongitude(),
				"accuracy", location.getAccuracy(), "speed", location.getSpeed(), "reg_date", location.getTime() / 1000);
	}

	static LocationInfo parseLocationInfo(JSONObject jo) {
		// An answer without latitude counts as no location, so a failed call and a member without
		// a fix both give null.
		if (jo == null || !jo.has("latitude")) return null;
		LocationInfo info = new LocationInfo();
		info.provider = jo.optString("provider");
		info.accuracy = (float) jo.optDouble("accuracy", 0);
		info.latitude = jo.optDouble("latitude", 0);
		info.longitude = jo.optDouble("longitude", 0);
		info.regDate = jo.optLong("reg_date") * 1000;
		return info;
	}

	/** The newest fix the member sent, or null. */
	static LocationInfo getLatestLocation(Context context, int usn) {
		return parseLocationInfo(object(context, "get_latest_location", "usn", usn));
	}

	/** The member's last known location, or null. */
	static LocationInfo getLastLocation(Context context, int usn) {
		return parseLocationInfo(object(context, "get_last_location", "usn", usn));
	}

	static ArrayList<CatchLocLocation> getLocationInfo(Context context, int groupSn, long minDate, int usn) {
		ArrayList<CatchLocLocation> ret = new ArrayList<CatchLocLocation>();
		// minDate is milliseconds and goes out divided by 1000.
		JSONArray ja = array(context, "get_location_info", "group_sn", groupSn, "min_date", minDate / 1000, "usn", usn);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			CatchLocLocation location = new CatchLocLocation();
			location.Action = "LOCATION";
			// Number is the position in the answer, starting at 0.
			location.Number = i;
			location.Provider = jo.optString("provider");
			location.Latitude = jo.optDouble("latitude", 0);
			location.Longitude = jo.optDouble("longitude", 0);
			location.Accuracy = (float) jo.optDouble("accuracy", 0);
			location.Speed = (float) jo.optDouble("speed", 0);
			location.RegDate = jo.optLong("reg_date") * 1000;
			// When in_date or out_date is missing, reg_date stands in; for example reg_date 1700
			// with no in_date gives InDate 1700000.
			location.InDate = jo.optLong("in_date", jo.optLong("reg_date")) * 1000;
			location.OutDate = jo.optLong("out_date", jo.optLong("reg_date")) * 1000;
			ret.add(location);
		}
		return ret;
	}

	/**
	 * The server sends coordinates as SimpleCrypto text of "latitude|longitude|seconds" under
	 * Common.ENCRYPTION_SECRET.
	 */
	static CryptoLocation decryptLocation(Context context, String crypto) {
		CryptoLocation location = new CryptoLocation();
		// split takes a regex, so the pipe is escaped; text that does not split into exactly three
		// parts returns the location with its default fields.
		String[] parts = SimpleCrypto.decrypt(Common.ENCRYPTION_SECRET, crypto).split("\\|");
		if (parts.length == 3) {
			location.latitude = Double.parseDouble(parts[0]);
			location.longitude = Double.parseDouble(parts[1]);
			// Seconds become milliseconds, as elsewhere in this class.
			location.timestamp = Long.parseLong(parts[2]) * 1000;
		}
		return location;
	}

	static String reverseGeocode(Context context, double latitude, double longitude) {
		JSONObject jo = object(context, "get_address", "latitude", latitude, "longitude", longitude);
		// "" when the call fails or the answer has no address.
		return jo == null ? "" : jo.optString("address");
	}

	static String getAddress(Context context, double latitude, double longitude) {
		// The same call as reverseGeocode.
		return reverseGeocode(context, latitude, longitude);
	}

	static void setPrevDate(Context context, long prevDate) {
		// Kept in the same mypref preferences as the HTTP status keys; commit writes it
		// synchronously.
		context.getSharedPreferences("mypref", 0).edit().putLong("PREV_DATE", prevDate).commit();
	}

	static long getPrevDate(Context context) {
		// 0 when never stored.
		return context.getSharedPreferences("mypref", 0).getLong("PREV_DATE", 0);
	}

	//---------------------------------------------------
	// 그룹
	//---------------------------------------------------
	static ArrayList<GroupInfo> parseGroups(JSONArray ja) {
		ArrayList<GroupInfo> ret = new ArrayList<GroupInfo>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			GroupInfo group = new GroupInfo();
			group.GroupSn = jo.optInt("group_sn");
			group.GroupName = jo.optString("group_name");
			group.Status = jo.optString("status");
			group.MasterUsn = jo.optInt("master_usn");
			group.MasterName = jo.optString("master_name");
			group.Mode = jo.optInt("mode");
			group.MaxMember = jo.optInt("max_member");
			group.InviteUsn = jo.optInt("invite_usn");
			// Group dates, like member dates, arrive in seconds and are kept in milliseconds.
			group.ValidDate = jo.optLong("valid_date") * 1000;
			group.RegDate = jo.optLong("reg_date") * 1000;
			group.LocationLatitude = jo.optDouble("latitude", 0);
			group.LocationLongitude = jo.optDouble("longitude", 0);
			group.FamilyList = new ArrayList<MemberInfo>();
			JSONArray members = jo.optJSONArray("members");
			// A group without a members array gets an empty FamilyList rather than null.
			for (int k = 0; members != null && k < members.length(); k++) {
				group.FamilyList.add(parseMember(members.optJSONObject(k)));
			}
			ret.add(group);
		}
		return ret;
	}

	/**
	 * The member's groups; without refresh the list fetched last time, when there is one (the
	 * facades drop it once a group is created, confirmed or left).
	 */
	static ArrayList<GroupInfo> getMyFamilyGroup(Context context, boolean refresh) {
		// A failed fetch caches an empty list, which is then returned until a refresh; the list
		// returned is the cached object itself, so changes by callers change the cache.
		if (refresh || familyGroups == null) {
			familyGroups = parseGroups(array(context, "get_my_family_group", "usn", Auth.getUsn(context)));
		}
		return familyGroups;
	}

	static ArrayList<GroupInfo> getMyFamilyGroupRequested(Context context) {
		// Never cached: every call fetches from the server.
		return parseGroups(array(context, "get_my_family_group_requested", "usn", Auth.getUsn(context)));
	}

	static CatchLocResult setCreateGroup(Context context, int partnerSn, int usn, String name, String introText,
			long expireDate, int locationTime, float radius, double latitude, double longitude) {
		// expireDate is milliseconds and goes out in seconds, for example 1700000000000 gives
		// valid_date 1700000000.
		return result(context, "set_create_group", "partner_sn", partnerSn, "usn", usn, "group_name", name,
				"intro", introText, "valid_date", expireDate / 1000, "location_time", locationTime, "radius", radius,
				"latitude", latitude, "longitude", longitude);
	}

	static CatchLocResult setGroupRecreate(Context context, int countB, int usn, int groupSn, String name, float accuracy, double latitude, double longitude) {
		return result(context, "set_group_recreate", "count_b", countB, "usn", usn, "group_sn", groupSn, "name", name,
				"accuracy", accuracy, "latitude", latitude, "longitude", longitude);
	}

	static CatchLocResult setGroupValidDate(Context context, int countB, int usn, int groupSn, long validDate) {
		// validDate is also converted from milliseconds to seconds.
		return result(context, "set_group_valid_date", "count_b", countB, "usn", usn, "group_sn", groupSn, "valid_date", validDate / 1000);
	}

	static CatchLocResult setGroupRename(Context context, int groupSn, String groupName, String isOpen, int usnTarget, int isEnable, String groupOption) {
		return result(context, "set_group_rename", "group_sn", groupSn, "group_name", groupName, "is_open", isOpen,
				"usn_target", usnTarget, "is_enable", isEnable, "group_option", groupOption);
	}

	static CatchLocResult setGroupOut(Context context, int countB, int usn, int groupSn, String name) {
		return result(context, "set_group_out", "count_b", countB, "usn", usn, "group_sn", groupSn, "name", name);
	}

	static CatchLocResult setGroupInvite(Context context, int countB, int usn, String inviter, float accuracy, double latitude, double longitude) {
		return result(context, "set_group_invite", "count_b", countB, "usn", usn, "inviter", inviter,
				"accuracy", accuracy, "latitude", latitude, "longitude", longitude);
	}

	static CatchLocResult setGroupConfirm(Context context, int countB, int usn, int groupSn, String name) {
		return result(context, "set_group_confirm", "count_b", countB, "usn", usn, "group_sn", groupSn, "name", name);
	}

	static CatchLocResult setFamilyAddKeyco(Context context, int countB, int familySn, int usn, String username, String email,
			int barcodeUse, String barcode, File file, File thumb, double latitude, double longitude, float accuracy, String usnName) {
		// familySn is sent as group_sn; the file and thumbnail go as Base64 text, empty when
		// absent.
		return result(context, "set_family_add_keyco", "count_b", countB, "group_sn", familySn, "usn", usn,
				"name", username, "email", email, "barcode_use", barcodeUse, "barcode", barcode, "file", fileData(file),
				"thumb", fileData(thumb), "latitude", latitude, "longitude", longitude, "accuracy", accuracy, "usn_name", usnName);
	}

	static CatchLocResult setFamilyAddGper(Context context, int familySn, int usn, int memberType, String memberName,
			int memberLevel, String email, String birth, int gender, String nick, String comTel, String memo, File profile, File thumb) {
		// Profile and thumbnail images go as Base64 text, empty when null or missing.
		return result(context, "set_family_add_gper", "group_sn", familySn, "usn", usn, "member_type", memberType,
				"name", memberName, "member_level", memberLevel, "email", email, "birth", birth, "gender", gender,
				"nick", nick, "com_tel", comTel, "memo", memo, "file", fileData(profile), "thumb", fileData(thumb));
	}

	//---------------------------------------------------
	// 메시지
	//---------------------------------------------------
	static ApiResult sendCatchLocMessage(Context context, int partnerSn, int usn, CatchLocMessageInfo info) {
		return apiResult(context, "send_message", "partner_sn", partnerSn, "usn", usn, "type", info.MessageType,
				"message", info.Message, "notify", info.MessageNotify, "name", info.Name, "provider", info.Provider,
				"accuracy", info.Accuracy, "latitude", info.Latitude, "longitude", info.Longitude);
	}

	static ApiResult sendGroupMessage(Context context, int partnerSn, int usn, MessageInfo info) {
		// The same call as with files, with both attachments empty and no attachment name.
		return sendGroupMessageWithFiles(context, partnerSn, usn, null, null, info);
	}

	static ApiResult sendGroupMessageWithFiles(Context context, int partnerSn, int usn, File attachFile, File thumbFile, MessageInfo info) {
		// This and sendCatchLocMessage both use the send_message api; this one adds the group,
		// recipient and attachment fields.
		return apiResult(context, "send_message", "partner_sn", partnerSn, "usn", usn, "type", info.MessageType,
				"group_sn", info.GroupSn, "to_usn", info.ToUsn, "message", info.Message, "notify", info.MessageNotify,
				"name", info.Name, "attach_name", attachFile == null ? "" : attachFile.getName(),
				"attach_file", fileData(attachFile), "thumb_file", fileData(thumbFile),
				"latitude", info.Latitude, "longitude", info.Longitude, "accuracy", info.Accuracy);
	}

	/**
	 * The messages between the two sides, each with the name and image of its sender from members.
	 */
	static ArrayList<Chatting> getChattingData(Context context, int fromGroupSn, int fromUsn, int toGroupSn, int toUsn,
			ArrayList<MemberInfo> members, int toCount, String option) {
		ArrayList<Chatting> ret = new ArrayList<Chatting>();
		JSONArray ja = array(context, "get_chatting_data", "from_group_sn", fromGroupSn, "from_usn", fromUsn,
				"to_group_sn", toGroupSn, "to_usn", toUsn, "count", toCount, "option", option);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			int usn = jo.optInt("usn");
			String name = jo.optString("name");
			String imgName = "";
			String path = "";
			// Names from members replace the answer's name; when several entries share the usn,
			// the last one wins, and an unknown usn keeps the answer's name with empty image
			// fields.
			for (int k = 0; members != null && k < members.size(); k++) {
				if (members.get(k).Usn == usn) {
					name = members.get(k).Name;
					imgName = members.get(k).ImgName;
					path = members.get(k).Path;
				}
			}
			// Messages from the logged-in member are marked ME with the light green colour; all
			// others are OTHER with light gray.
			boolean mine = usn == Auth.getUsn(context);
			ret.add(new Chatting(jo.optInt("type"), mine ? "ME" : "OTHER", Common.CLIENT_MEMBER_TYPE,
					mine ? Common.COLOR_GREEN_LIGHT : Common.COLOR_GRAY_LIGHT, Common.COLOR_GRAY_DARK, Common.COLOR_DARK_GRAY,
					0, "", jo.optInt("group_sn"), usn, jo.optInt("to_usn"), name, imgName, jo.optString("attach_name"), path,
					jo.optString("message"), jo.optLong("reg_date") * 1000, false, (float) jo.optDouble("accuracy", 0),
					jo.optDouble("latitude", 0), jo.optDouble("longitude", 0), jo.optString("address"),
					jo.optLong("location_date") * 1000, jo.optString("status")));
		}
		return ret;
	}

	//---------------------------------------------------
	// 상점
	//---------------------------------------------------
	static ArrayList<CatchLocShopInfo> getShopList(Context context, String goodsType) {
		ArrayList<CatchLocShopInfo> ret = new ArrayList<CatchLocShopInfo>();
		// Failed calls and empty answers both give an empty list.
		JSONArray ja = array(context, "get_shop_list", "goods_type", goodsType);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			CatchLocShopInfo shop = new CatchLocShopInfo();
			shop.GoodsSn = jo.optInt("goods_sn");
			shop.GoodsType = jo.optString("goods_type");
			shop.ItemSn = jo.optInt("item_sn");
			shop.ItemName = jo.optString("item_name");
			shop.ItemType = jo.optString("item_type");
			shop.ItemDesc = jo.optString("item_desc");
			shop.Price = jo.optInt("price");
			shop.Unit = jo.optString("unit");
			shop.ValidDay = jo.optInt("valid_day");
			shop.Image = jo.optString("image");
			shop.BuyLink = jo.optString("buy_link");
			shop.InfoLink = jo.optString("info_link");
			shop.MyStatus = jo.optString("my_status");
			shop.PackageInfo = jo.optString("package_info");
			shop.Remarks = jo.optString("remarks");
			ret.add(shop);
		}
		return ret;
	}

	static ArrayList<ChargeInfo> getChargeProductList(Context context, String prdType) {
		ArrayList<ChargeInfo> ret = new ArrayList<ChargeInfo>();
		JSONArray ja = array(context, "get_charge_product_list", "type", prdType);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			ChargeInfo charge = new ChargeInfo();
			charge.OrderID = jo.optString("order_id");
			charge.Price = jo.optString("price");
			charge.Amount = jo.optInt("amount");
			charge.Bonus = jo.optInt("bonus");
			charge.Balance = jo.optInt("balance");
			// Buy dates arrive in seconds and are kept in milliseconds.
			charge.BuyDate = jo.optLong("buy_date") * 1000;
			charge.BillingID = jo.optString("billing_id");
			charge.DiscountRate = jo.optInt("discount_rate");
			charge.DisplayPrice = jo.optInt("display_price");
			ret.add(charge);
		}
		return ret;
	}

	static ArrayList<InventoryInfo> getItemInventory(Context context, String status, String itemType, int usn, int groupSn) {
		ArrayList<InventoryInfo> ret = new ArrayList<InventoryInfo>();
		JSONArray ja = array(context, "get_item_inventory", "status", status, "item_type", itemType, "usn", usn, "group_sn", groupSn);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			InventoryInfo item = new InventoryInfo();
			item.ItemType = jo.optString("item_type");
			item.ItemName = jo.optString("item_name");
			item.GroupName = jo.optString("group_name");
			item.GroupSn = jo.optInt("group_sn");
			item.GroupUsn = jo.optInt("group_usn");
			item.BuySn = jo.optInt("buy_sn");
			item.GoodsSn = jo.optInt("goods_sn");
			item.ItemSn = jo.optInt("item_sn");
			item.Price = jo.optInt("price");
			item.BuyType = jo.optString("buy_type");
			item.BuyDate = jo.optLong("buy_date") * 1000;
			item.ValidDate = jo.optLong("valid_date") * 1000;
			item.ValidDay = jo.optInt("valid_day");
			// auto_rebuy is true only for the exact string "Y".
			item.AutoRebuy = jo.optString("auto_rebuy").equals("Y");
			// Expired means a valid date already in the past; a missing date, 0, never counts as
			// expired.
			item.Expire = item.ValidDate > 0 && item.ValidDate < System.currentTimeMillis();
			ret.add(item);
		}
		return ret;
	}

	static ApiResult setDirectBuyAddItem(Context context, String prdGroup, String prdType, String buySrc, String prdPrice,
			String prdAmount, int itemCount, String buyData, String buyMemo, String imgUrl, String owner, String prdName) {
		// The usn comes from Auth rather than from the arguments.
		return apiResult(context, "set_direct_buy_add_item", "usn", Auth.getUsn(context), "prd_group", prdGroup,
				"prd_type", prdType, "buy_src", buySrc, "prd_price", prdPrice, "prd_amount", prdAmount,
				"item_count", itemCount, "buy_data", buyData, "buy_memo", buyMemo, "img_url", imgUrl, "owner", owner,
				"prd_name", prdName);
	}

	//---------------------------------------------------
	// 비콘, BLE 지오펜스
	//---------------------------------------------------
	static ArrayList<CatchLocBeaconInfo> getPartnerBleList(Context context, int partnerSn, int usn) {
		ArrayList<CatchLocBeaconInfo> ret = new ArrayList<CatchLocBeaconInfo>();
		JSONArray ja = array(context, "get_partner_ble_list", "partner_sn", partnerSn, "usn", usn);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			CatchLocBeaconInfo beacon = new CatchLocBeaconInfo();
			beacon.BeaconSn = jo.optInt("bsn");
			beacon.BeaconName = jo.optString("name");
			beacon.UUID = jo.optString("uuid");
			beacon.MacAddress = jo.optString("mac_address");
			beacon.Battery = jo.optInt("battery");
			ret.add(beacon);
		}
		return ret;
	}

	static int getLastBsn(Context context, String type) {
		JSONObject jo = object(context, "get_last_bsn", "type", type);
		// 0 when the call fails or the answer has no bsn.
		return jo == null ? 0 : jo.optInt("bsn");
	}

	static ApiResult sendBeaconPairs(Context context, int userId, String userKey, ArrayList<String> beaconPairs, String inOut) {
		JSONArray pairs = new JSONArray();
		// The pairs go out as one field holding the JSON array's text, since post turns the array
		// into a string.
		for (String pair : beaconPairs) pairs.put(pair);
		return apiResult(context, "send_beacon_pairs", "usn", userId, "member_key", userKey, "pairs", pairs, "in_out", inOut);
	}

	static ApiResult sendBeacons(Context context, int userId, String userKey, ArrayList<BeaconInfo> beacons, String inOut) {
		JSONArray list = new JSONArray();
		try {
			for (BeaconInfo beacon : beacons) {
				// Each beacon becomes an object of six fields; if put throws, the loop stops and
				// the beacons added so far are still sent.
				list.put(new JSONObject().put("bsn", beacon.BeaconSn).put("type", beacon.Type).put("action", beacon.Action)
						.put("battery", beacon.Battery).put("rssi", beacon.Rssi).put("sos", beacon.IsSOS));
			}
		} catch (Exception e) {
			// JSONObject.put fails only on NaN numbers
		}
		return apiResult(context, "send_beacons", "usn", userId, "member_key", userKey, "beacons", list, "in_out", inOut);
	}

	static void insertBleGeofence(Context context, BleGeofenceInfo info) {
		// Booleans go out as Y or N, expireDate in seconds, and the usn comes from Auth; the
		// answer is not read.
		post(context, "insert_ble_geofence", "usn", Auth.getUsn(context), "partner_sn", info.partnerSn,
				"group_sn", info.groupSn, "link_sn", info.linkSn, "link_type", info.linkType, "status", info.status,
				"link_name", info.linkName, "link_desc", info.linkDesc, "notify_enter", info.notifyEnter ? "Y" : "N",
				"notify_exit", info.notifyExit ? "Y" : "N", "enabled", info.enabled ? "Y" : "N",
				"expire_date", info.expireDate / 1000);
	}

	/**
	 * linkSn 0 removes every link of the type in the group.
	 */
	static void deleteBleGeofence(Context context, int groupSn, int linkSn, String linkType) {
		// The answer is not read.
		post(context, "delete_ble_geofence", "usn", Auth.getUsn(context), "group_sn", groupSn, "link_sn", linkSn, "link_type", linkType);
	}

	static ArrayList<BleGeofenceInfo> getBleGeofenceList(Context context, int groupSn) {
		ArrayList<BleGeofenceInfo> ret = new ArrayList<BleGeofenceInfo>();
		JSONArray ja = array(context, "get_ble_geofence_list", "usn", Auth.getUsn(context), "group_sn", groupSn);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			BleGeofenceInfo info = new BleGeofenceInfo();
			info.geofenceSn = jo.optInt("geofence_sn");
			info.partnerSn = jo.optInt("partner_sn");
			info.groupSn = jo.optInt("group_sn");
			info.linkSn = jo.optInt("link_sn");
			info.linkType = jo.optString("link_type");
			info.status = jo.optInt("status");
			info.linkName = jo.optString("link_name");
			info.linkDesc = jo.optString("link_desc");
			// The Y/N fields are true only for the exact string "Y"; latitude and longitude are
			// kept as text.
			info.notifyEnter = jo.optString("notify_enter").equals("Y");
			info.notifyExit = jo.optString("notify_exit").equals("Y");
			info.enabled = jo.optString("enabled").equals("Y");
			// expire_date arrives in seconds and is kept in milliseconds, matching what
			// insertBleGeofence sends.
			info.expireDate = jo.optLong("expire_date") * 1000;
			info.showName = jo.optString("show_name").equals("Y");
			info.startTime = jo.optInt("start_time");
			info.endTime = jo.optInt("end_time");
			info.latitude = jo.optString("latitude");
			info.longitude = jo.optString("longitude");
			ret.add(info);
		}
		return ret;
	}

	/**
	 * Reloads the beacon engine's geofences from the server.
	 */
	static void reloadBleGeofence(Context context) {
		// The list is cleared first so loadGeofences starts from empty, and geofenceLoaded takes
		// whatever loadGeofences returns.
		ManageBeaconService.geofenceInfos.clear();
		ManageBeaconService.geofenceLoaded = ManageBeaconService.loadGeofences(context);
	}
}
