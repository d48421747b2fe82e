/*
 * Static entry point that app code uses for the location-sharing service: accounts, family groups,
 * location reports, messaging, geofences, beacon and firmware data. Many methods forward to
 * ApiComm, Auth, CommonUtil or CatchlocLibs. The rest post a parameter map to ApiComm.API_URL,
 * carrying the Auth.getAuthInfo session and an "api" name, and copy the JSON reply into a result
 * object. Shared local state lives in the "mypref" SharedPreferences and in the message and
 * location tables opened through InnerDBHelper. setNotifyLocation writes type-50002 message rows
 * that getNotifyLocation reads and resetNotifyLocation updates. getMemberLocation stores a
 * per-member request time that getLastLocationtDate reads back.
 */
package com.renlavel.android.catchloc.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatchLocAPI {
	//---------------------------------------------------
	// GENERAL
	//---------------------------------------------------
	// 기타 Util 함수들
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		// Delegates to CommonUtil and returns its result unchanged; pixels is passed through as
		// the corner rounding amount.
		return CommonUtil.getRoundedCornerBitmap(bitmap, pixels);
	}
	@SuppressWarnings("unchecked")
	public static CatchLocScaledLocation getScaledLocation(ArrayList<LatLng> path, LatLng pt) {
		// Delegates to CommonUtil, which projects pt against the polyline given by path; the
		// unchecked-cast warning suppression covers that call.
		return CommonUtil.getScaledLocation(path, pt);
	}
	public static String getImageDownloadPath(Context context, String imageName, String imageType) {
		String ret = "";
		// An empty imageName returns "" without building a downloader. A null imageName throws.
		// The system property "catchloc.attach.url", when set, replaces the attachment host.
		if(imageName.length() > 0) {
			String imageDownloadUrl = System.getProperty("catchloc.attach.url", "http://attach.service.example") + "/" + imageType +"/" + imageName;
			ImageDownloader imageDownloader = new ImageDownloader(context, imageDownloadUrl);
			// The ImageDownloader is built only to reach convertUrlToFileName, so the returned
			// value is whatever file name that method derives from the full download URL.
			ret = imageDownloader.convertUrlToFileName(imageDownloadUrl);
		}
		return ret;
	}
	/**
	 * Encrypts with the same fixed key string that getDncrypt and sendShareInviteMessage use, so
	 * getDncrypt can reverse this output; context is not used.
	 */
	public static String getEncrypt(Context context, String src)
	{
		return SimpleCrypto.encrypt("YOUR_CRYPTO_KEY", src);
	}
	/**
	 * Reverses getEncrypt because both methods pass the same key string to SimpleCrypto; context
	 * is not used.
	 */
	public static String getDncrypt(Context context, String src)
	{
		return SimpleCrypto.decrypt("YOUR_CRYPTO_KEY", src);
	}
	/**
	 * Starting a scan goes through CommonUtil.refreshBleScan, and stopping it goes through
	 * CommonUtil.stopBeaconScan.
	 */
	public static void startBleScan(Context context)
	{
		CommonUtil.refreshBleScan(context);
	}
	public static void stopBleScan(Context context)
	{
		CommonUtil.stopBeaconScan(context);
	}
		
	// 환경설정 관련
	public static MemberInfo getMyInfo(Context context, boolean refresh) {
		// An empty MemberInfo is the fallback, so callers get a non-null object even when Auth
		// holds no member. With refresh true, Auth.login runs with "UPDATE" before the stored
		// member is read, so the returned data reflects that login.
		MemberInfo ret = new MemberInfo();
		if(refresh) Auth.login(context, "UPDATE");
		if(Auth.getMemberInfo(context) != null) {
			ret = Auth.getMemberInfo(context);
		}
		return ret;
	}

	/**
	 * Updates the profile of the logged-in user (Auth.getUsn). When there is no license info, or
	 * its countB is 0 or less, the default CatchLocResult is returned without calling the server.
	 */
	public static CatchLocResult setProfileUpdate(Context context,  String name, boolean imageUploadAuto, File profileImage, File thumbImage, File extraImage, File extraThumbImage) {
		CatchLocResult ret = new CatchLocResult();
		LicenseInfo licenseInfo = CatchlocLibs.getLicenseInfo(context);
		if(licenseInfo != null && licenseInfo.countB > 0) {
			ret = ApiComm.updateProfile(context, licenseInfo.countB, Auth.getUsn(context), name, imageUploadAuto, profileImage, thumbImage, extraImage, extraThumbImage);
		}
		return ret;
	}
	/**
	 * Same license guard as the other overload, but for an explicit usn, and with the two extra
	 * image slots passed as null.
	 */
	public static CatchLocResult setProfileUpdate(Context context, int usn, String name, boolean imageUploadAuto, File profileImage, File thumbImage) {
		CatchLocResult ret = new CatchLocResult();
		LicenseInfo licenseInfo = CatchlocLibs.getLicenseInfo(context);
		if(licenseInfo != null && licenseInfo.countB > 0) {
			ret = ApiComm.updateProfile(context, licenseInfo.countB, usn, name, imageUploadAuto, profileImage, thumbImage, null, null);
		}
		return ret;
	}
	/**
	 * Same license guard as setProfileUpdate: with no license or a countB of 0 or less, the
	 * default result is returned and the name is not sent.
	 */
	public static CatchLocResult setMemberName(Context context, String name) {
		CatchLocResult ret = new CatchLocResult();
		LicenseInfo licenseInfo = CatchlocLibs.getLicenseInfo(context);
		if(licenseInfo != null && licenseInfo.countB > 0) {
			ret = ApiComm.setMemberName(context, licenseInfo.countB, Auth.getUsn(context), name);
		}
		return ret;
	}
	
	// 위치보고 기능 관련 (SOP)
	public static CatchLocResult setLocationInterval(Context context, int groupSn, int interval) {
		// The new CatchLocResult is replaced at once by the ApiComm result, so the return value
		// comes from ApiComm.setLocationInterval.
		CatchLocResult ret = new CatchLocResult();
		ret = ApiComm.setLocationInterval(context, groupSn, interval);
		return ret;
	}
	
	// 위치보고 기능 관련 (안심위치)
	public static ArrayList<NotifyLocationInfo> getNotifyLocation(Context context, int groupSn, int usn, String status, int limitCount) {
		// Reads stored location-notification entries, which are message rows of type 50002, newest
		// reg_date first and at most limitCount rows. The group and user filter applies only when
		// groupSn and usn are both positive; otherwise rows of every group and member match.
		SQLiteDatabase db = new InnerDBHelper(context).getWritableDatabase();
		ArrayList<NotifyLocationInfo> ret = new ArrayList<NotifyLocationInfo>();
		String search = "";
		if(groupSn > 0 && usn > 0) search = "AND group_sn = " + groupSn + " AND usn = " + usn;
		String sql = "SELECT * FROM message WHERE type = 50002 " + search + " ORDER BY reg_date DESC LIMIT "+ limitCount +" ";
		String[] args = null;
		// A non-empty status switches to the query with a bound parameter, so the status text is
		// passed as an argument rather than concatenated; null or "" means no status filter.
		if(status != null && status.equals("") == false) {
			sql = "SELECT * FROM message WHERE status = ? AND type = 50002 " + search + " ORDER BY reg_date DESC LIMIT "+ limitCount +" ";
			args = new String[] { status };
		}
		Cursor cursor = db.rawQuery(sql, args);
		int columnIdxGsn = cursor.getColumnIndex("group_sn");
		int columnIdxUsn = cursor.getColumnIndex("usn");
		int columnIdxMsg = cursor.getColumnIndex("message");
		int columnIdxRdt = cursor.getColumnIndex("reg_date");
		while(cursor.moveToNext()) {
			NotifyLocationInfo info = new NotifyLocationInfo();
			info.GroupSn = cursor.getInt(columnIdxGsn);
			info.Usn = cursor.getInt(columnIdxUsn);
			info.RegDate = cursor.getLong(columnIdxRdt);
			// 메시지 본문은 json 구조
			try {
				// The JSON keys read here are the ones setNotifyLocation writes. If any key is
				// missing or the text is not JSON, the remaining fields keep their defaults, and
				// the entry is still added below.
				JSONObject jsonObject = new JSONObject(cursor.getString(columnIdxMsg));
				info.Name = jsonObject.getString("name");
				info.ImgName = jsonObject.getString("img_name");
				info.Message = jsonObject.getString("message");
				info.Accuracy = (float)jsonObject.getDouble("accuracy");
				info.Latitude = jsonObject.getDouble("latitude");
				info.Longitude = jsonObject.getDouble("longitude");
				info.Mode = jsonObject.getInt("mode");
				info.Path = jsonObject.getString("path");
				info.Status = jsonObject.getString("status");
				info.Address = jsonObject.getString("address");
				info.LocationDate = jsonObject.getLong("location_date");
			} catch(JSONException e) {
				e.printStackTrace();
			}
			ret.add(info);
		}
		db.close();
		return ret;
	}
	/**
	 * Builds a location-notification entry for one member from the server's member info. It stores
	 * the entry in the local message table and returns the text that was shown.
	 */
	public static ApiResult setNotifyLocation(Context context, int groupSn, int usn) {
		SQLiteDatabase db = new InnerDBHelper(context).getWritableDatabase();
		ApiResult ret = new ApiResult();
		// 멤버 정보를 가져온다.
		MemberInfo memberInfo = ApiComm.getGroupMemberInfo(context, 0, groupSn, usn);
		Date dt = new Date();
		// The query runs only for an existing member (Usn > 0); a Mode above 1 gets the "reporting
		// off" text. Otherwise nothing is inserted and isSuccess is false.
		if(memberInfo != null && memberInfo.Usn > 0) {
			// 필요한 값을 세팅한다.
			String address = ApiComm.getAddress(context, memberInfo.LastLatitude, memberInfo.LastLongitude);
			// Status is "X" when Mode is above 1. It is "C" when LastLocationOutDate is within the
			// last 1,800,000 ms (30 minutes) and both LocationStatus and DeviceStatus are true. It
			// is "N" otherwise; for example, a location 31 minutes old gives "N".
			String message = "";
			String status = "X"; // X=off, N=Offline, C=Complete
			if(memberInfo.Mode > 1) {
				// 위치보고 기능이 off인 상태일때 메세지
				message = context.getString(CommonUtil.getResources(context, "string", "catchloclibs_string_022")) + CommonUtil.formatDateTime(context, dt.getTime(), 16);
				message += "\n\n" + context.getString(CommonUtil.getResources(context, "string", "catchloclibs_string_024"));
				status = "X";
			} else {
				// 성공 (30분 이내의 위치 정보)
				if(memberInfo.LastLocationOutDate > (dt.getTime() - 1800000L) && memberInfo.LocationStatus == true && memberInfo.DeviceStatus == true) {
					message = context.getString(CommonUtil.getResources(context, "string", "catchloclibs_string_022")) + CommonUtil.formatDateTime(context, dt.getTime(), 16);
					message += "\n\n" + context.getString(CommonUtil.getResources(context, "string", "catchloclibs_string_023")) + address;
					status = "C";
				} else {
					// 정보가 없거나 fail을 받은경우
					message = context.getString(CommonUtil.getResources(context, "string", "catchloclibs_string_022")) + CommonUtil.formatDateTime(context, dt.getTime(), 16);
					message += "\n\n" + memberInfo.Name + context.getString(CommonUtil.getResources(context, "string", "catchloclibs_string_025"));
					status = "N";
				}
			}

			// json string 포맷
			JSONObject jsonObject = new JSONObject();
			// These keys must stay in step with the ones getNotifyLocation reads back from the
			// message column. A JSONException here leaves a partly filled object that is still
			// inserted.
			try {
				jsonObject.put("group_sn", groupSn);
				jsonObject.put("name", memberInfo.Name);
				jsonObject.put("img_name", memberInfo.ImgName);
				jsonObject.put("path", memberInfo.Path);
				jsonObject.put("mode", memberInfo.Mode);
				jsonObject.put("accuracy", memberInfo.LastAccuracy);
				jsonObject.put("latitude", memberInfo.LastLatitude);
				jsonObject.put("longitude", memberInfo.LastLongitude);
				jsonObject.put("address", address);
				jsonObject.put("message", message);
				jsonObject.put("status", status);
				jsonObject.put("location_date", memberInfo.LastLocationOutDate);
			} catch(JSONException je) {
				je.printStackTrace();
			}
			
			// 메시지 타입 및 서브타입 추가
			db.execSQL("INSERT INTO message VALUES "
					+ "(null, "
					+ groupSn + ", "
					+ usn + ", "
					+ usn + ", "
					+ 50002 + ", "
					+ 20002 + ", "
					+ "'R', '', "
					+ "'" + jsonObject.toString().replace("'", "′") + "', "
					+ dt.getTime() + " , "
					+ "0, 0 )");
			// The row inserted above lists its values in table-column order, with type 50002 and
			// subtype 20002, so a change to the message table's columns must be matched there.
			// Each apostrophe in the JSON is replaced with ′ so the single-quoted SQL literal is
			// not cut short.
			db.close();
			// resultData carries the notification text and message carries the member name, the
			// reverse of what the field names suggest.
			ret.isSuccess = true;
			ret.resultData = message;
			ret.message = memberInfo.Name;
		} else {
			ret.isSuccess = false;
		}
		return ret;
	}
	public static void resetNotifyLocation(Context context) {
		SQLiteDatabase db = new InnerDBHelper(context).getWritableDatabase();
		// Changes every type-50002 row whose status is 'R' to 'C'; other message types are not
		// touched.
		db.execSQL("UPDATE message SET status = 'C' WHERE status = 'R' AND type = 50002;");
		db.close();
	}
	
	/**
	 * Rebuilds the whole stored schedule array from getNotifylocationSetting and writes it back
	 * under SETTING_NOTIFY_LOCATION. Entries are matched on the Usn and GroupSn pair.
	 */
	public static void setNotifyLocationSetting(Context context, ScheduleInfo scheduleInfo, String option) { // option: ADD, MODIFY, REMOVE
		SharedPreferences pref = context.getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		ArrayList<ScheduleInfo> current = getNotifylocationSetting(context, false); //현재 설정 받아오기
		JSONArray scheduleArray = new JSONArray();
		try
		{
			int setting_exist = 0;
			for(int k = 0; k < current.size(); k++)
			{
				JSONObject object = new JSONObject();
				// A matching entry is rewritten from scheduleInfo when option is "MODIFY" and is
				// left out of the new array for any other option. Every match, duplicates
				// included, counts toward setting_exist, so duplicates collapse into at most one
				// rewritten entry.
				if(current.get(k).Usn == scheduleInfo.Usn && current.get(k).GroupSn == scheduleInfo.GroupSn)
				{
					if(option.equals("MODIFY"))
					{
						object.put("usn", scheduleInfo.Usn);
					    object.put("group_sn", scheduleInfo.GroupSn);
						object.put("is_enable", scheduleInfo.ScheduleEnable);
						object.put("interval", scheduleInfo.ScheduleInterval);
						object.put("weekday", scheduleInfo.ScheduleWeekday);
						object.put("start", scheduleInfo.ScheduleStart);
						object.put("end", scheduleInfo.ScheduleEnd);
						scheduleArray.put(object);
					}
					setting_exist++;
				}
				else //그룹과 멤버가 일치하지 않는것은 이전 것을 유지시킨다.
				{
					object.put("usn", current.get(k).Usn);
				    object.put("group_sn", current.get(k).GroupSn);
					object.put("is_enable", current.get(k).ScheduleEnable);
					object.put("interval", current.get(k).ScheduleInterval);
					object.put("weekday", current.get(k).ScheduleWeekday);
					object.put("start", current.get(k).ScheduleStart);
					object.put("end", current.get(k).ScheduleEnd);
					scheduleArray.put(object);
				}
			}
			// When no stored entry matched the Usn and GroupSn pair, scheduleInfo is appended as a
			// new entry.
			if(setting_exist == 0) //해당 그룹과 멤버의 설정이 없으면 새로 추가한다.
			{
				JSONObject object = new JSONObject();
				object.put("usn", scheduleInfo.Usn);
			    object.put("group_sn", scheduleInfo.GroupSn);
				object.put("is_enable", scheduleInfo.ScheduleEnable);
				object.put("interval", scheduleInfo.ScheduleInterval);
				object.put("weekday", scheduleInfo.ScheduleWeekday);
				object.put("start", scheduleInfo.ScheduleStart);
				object.put("end", scheduleInfo.ScheduleEnd);
				scheduleArray.put(object);
			}
		}
		catch(JSONException je) 
		{
			je.printStackTrace();
		}
		// The array is written even after a JSONException, so a failure partway through stores
		// only the entries built so far.
		editor.putString("SETTING_NOTIFY_LOCATION", scheduleArray.toString());
		editor.commit();
	}
	/**
	 * Removing the key makes getNotifylocationSetting return an empty list.
	 */
	public static void resetNotifyLocationSetting(Context context) {
		SharedPreferences pref = context.getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove("SETTING_NOTIFY_LOCATION");
		editor.commit();
	}
	public static ArrayList<ScheduleInfo> getNotifylocationSetting(Context context, boolean enableOnly) {
		SharedPreferences pref = context.getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		ArrayList<ScheduleInfo> ret = new ArrayList<ScheduleInfo>();
		
		// An absent key yields "" and therefore an empty list. A parse failure returns only the
		// entries read before the bad element.
		String scheduleString = pref.getString("SETTING_NOTIFY_LOCATION", "");
		if(scheduleString != null && scheduleString.equals("") == false) {
			try {
				JSONArray scheduleArray = new JSONArray(scheduleString);
				if(scheduleArray.length() > 0) {
					for(int k = 0; k < scheduleArray.length(); k++) {
						JSONObject jsonObject = scheduleArray.getJSONObject(k);
						// With enableOnly, entries whose "is_enable" is false are skipped;
						// otherwise each stored entry is returned.
						if(enableOnly) {
							// 현재 설정값에서 true인 값이면 등록
							if(jsonObject.getBoolean("is_enable") == true) {
								ScheduleInfo schedule = new ScheduleInfo();
								schedule.Usn = jsonObject.getInt("usn");
								schedule.GroupSn = jsonObject.getInt("group_sn");
								schedule.ScheduleEnable = jsonObject.getBoolean("is_enable");
								schedule.ScheduleInterval = jsonObject.getInt("interval");
								schedule.ScheduleWeekday = jsonObject.getInt("weekday");
								schedule.ScheduleStart = jsonObject.getInt("start");
								schedule.ScheduleEnd = jsonObject.getInt("end");
								ret.add(schedule);
							}
						} else {
							// 전부 등록
							ScheduleInfo schedule = new ScheduleInfo();
							schedule.Usn = jsonObject.getInt("usn");
							schedule.GroupSn = jsonObject.getInt("group_sn");
							schedule.ScheduleEnable = jsonObject.getBoolean("is_enable");
							schedule.ScheduleInterval = jsonObject.getInt("interval");
							schedule.ScheduleWeekday = jsonObject.getInt("weekday");
							schedule.ScheduleStart = jsonObject.getInt("start");
							schedule.ScheduleEnd = jsonObject.getInt("end");
							ret.add(schedule);
						}
					}
				}
			} catch(JSONException je) {
				je.printStackTrace();
			}
		}
		return ret;
	}
	
	// 위치보고 수신 관련 
	public static CatchLocLocation getLastLocation(Context context, int usn) {
		// When ApiComm returns null, an empty CatchLocLocation is returned instead of null.
		CatchLocLocation ret = new CatchLocLocation();
		LocationInfo locInfo = ApiComm.getLastLocation(context, usn);
		if(locInfo != null) {
			ret.Provider = locInfo.provider;
			ret.Accuracy = locInfo.accuracy;
			ret.Latitude = locInfo.latitude;
			ret.Longitude = locInfo.longitude;
		}
		return ret;
	}
	
	/**
	 * Picks the earliest time from which to request a member's locations. It takes the latest of
	 * four millisecond values: app install time, the last stored request time for usn, and the
	 * group registration dates of that member and of the current user. The result is then clamped
	 * to no more than 10 days (864,000,000 ms) ago.
	 */
	public static long getLastLocationtDate(Context context, GroupInfo groupInfo, int usn) {
		SharedPreferences pref = context.getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		long ret = 0;
		// 최대 10일 전까지만 조회
		long MAX_AGO = (10 * 24 * 60 * 60 * 1000);
		long installTime = CatchLocAPI.getAppInstallTime(context);
		long lastRequestTime = pref.getLong("LAST_REQUEST_PROTECT_LOCATION_TIME_" + usn, 0);
		long nowTime = (new Date()).getTime();
		long mbrTime = 0;
		long usrTime = 0;
		// Scans groupInfo.FamilyList for both the target member and the logged-in user; when
		// groupInfo or its list is null or empty, both registration times stay 0.
		if(groupInfo != null && groupInfo.FamilyList != null && groupInfo.FamilyList.size() > 0) {
			for(int i = 0; i < groupInfo.FamilyList.size(); i++) {
				if(groupInfo.FamilyList.get(i).Usn == usn) mbrTime = groupInfo.FamilyList.get(i).RegDate;
				if(groupInfo.FamilyList.get(i).Usn == Auth.getUsn(context)) usrTime = groupInfo.FamilyList.get(i).RegDate;
			}
		}
		ret = Math.max(ret, installTime);
		ret = Math.max(ret, lastRequestTime);
		ret = Math.max(ret, mbrTime);
		ret = Math.max(ret, usrTime);
		// Example: if all four values are 0, ret becomes now minus 864,000,000. If the app was
		// installed 2 days ago and the other values are older, ret is the install time.
		if((nowTime - ret) > MAX_AGO) ret = nowTime - MAX_AGO;
		return ret;
	}
	/**
	 * Delegates to ApiComm with minDate as the lower time bound.
	 */
	public static ArrayList<CatchLocLocation> getLocationInfo(Context context, int groupSn, long minDate, int usn) {
		return ApiComm.getLocationInfo(context, groupSn, minDate, usn);
	}
	/**
	 * Downloads a member's location history from the server and replaces the local copy for the
	 * reported time range. lastRequest is in milliseconds and is sent in seconds; days is passed
	 * through unchanged.
	 */
	public static ArrayList<CatchLocLocation> getMemberLocation(Context context, int usn, long lastRequest, int days) {
		ArrayList<CatchLocLocation> ret = new ArrayList<CatchLocLocation>();
		try {
			long lastRequestSec = lastRequest / 1000;
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("session", Auth.getAuthInfo(context));
			parameters.put("api", "get_member_location");
			parameters.put("usn", usn + "");
			parameters.put("days", days + "");
			parameters.put("last_request", lastRequestSec + "");

			String body = ApiComm.httpPost(ApiComm.API_URL, ApiComm.TIMEOUT, parameters);
			long fromDate = 0;
			long toDate = 0;
			// An empty body or "ERROR" leaves ret empty, which later skips the database step.
			// Coordinates come only from decrypting the "crypto" field.
			if(body != null && body.equals("") == false && body.equals("ERROR") == false) {
				JSONObject jo = new JSONObject(body);
				// The server sends times in seconds, so each one is multiplied by 1000 to match
				// the millisecond values used elsewhere.
				fromDate = jo.getLong("from_date") * 1000;
				toDate = jo.getLong("to_date") * 1000;
				JSONArray ja = jo.getJSONArray("location_list");
				for(int k = 0; k < ja.length(); k++) {
					JSONObject item = ja.getJSONObject(k);
					// 좌표는 암호화되어 전달된다.
					CryptoLocation cryptoLocation = ApiComm.decryptLocation(context, item.getString("crypto"));
					CatchLocLocation location = new CatchLocLocation();
					location.Action = "LOCATION";
					location.ID = 0;
					location.Number = k;
					location.Latitude = cryptoLocation.latitude;
					location.Longitude = cryptoLocation.longitude;
					location.Accuracy = (float)item.getDouble("accuracy");
					location.Provider = item.getString("provider");
					location.InDate = item.getLong("in_date") * 1000;
					location.OutDate = item.getLong("out_date") * 1000;
					location.RegDate = item.getLong("reg_date") * 1000;
					location.LogDate = item.getLong("log_date") * 1000;
					location.POIInfo = item.getString("poi_info");
					location.Battery = item.getInt("battery");
					ret.add(location);
				}
			}
			// Local rows are replaced only when usn is positive and at least one location arrived.
			// Rows for usn with in_date between fromDate and toDate are deleted first, so a
			// repeated download does not duplicate them.
			SQLiteDatabase db = new InnerDBHelper(context).getWritableDatabase();
			if(usn > 0 && ret.size() > 0) {
				SharedPreferences.Editor editor = context.getSharedPreferences("mypref", Activity.MODE_PRIVATE).edit();
				db.execSQL("DELETE FROM location WHERE usn = " + usn + " AND in_date >= '" + fromDate + "' AND in_date <= '" + toDate + "'");
				for(int k = 0; k < ret.size(); k++) {
					CatchLocLocation location = ret.get(k);
					db.execSQL("INSERT INTO location (_id, group_sn, usn, latitude, longitude, in_date, out_date, reg_date, accuracy, log_date, poi_info, battery) VALUES (null, 0, "
							+ usn + ", " + location.Latitude + ", "
							+ location.Longitude + ", '"
							+ location.InDate + "', '"
							+ location.OutDate + "', '"
							+ location.RegDate + "', "
							+ location.Accuracy + ", '"
							+ location.LogDate + "', ?, '"
							+ location.Battery + "');", new Object[] { location.POIInfo });
					// The stored request time is overwritten for each row, so after the loop it
					// holds the in_date of the last row in server order. getLastLocationtDate
					// reads it back on the next call.
					editor.putLong("LAST_REQUEST_PROTECT_LOCATION_TIME_" + usn, location.InDate);
					editor.commit();
					// 진행 상황 알림
					MessageInfo messageInfo = new MessageInfo();
					messageInfo.MessageType = 18001;
					// Progress is broadcast as message type 18001. For example, with 8 rows, the
					// third gives "3 / 8 (37%)", because 300 / 8 is truncated to 37.
					messageInfo.Message = (k + 1) + " / " + ret.size() + " (" + (k + 1) * 100 / ret.size() + "%)";
					CommonUtil.broadcastMessage(context, messageInfo);
				}
			}
			db.close();
		} catch(Exception e) {
		}
		return ret;
	}
	/**
	 * Forwards to ApiComm, which holds the stored previous date; getPrevDate reads it back.
	 */
	public static void setPrevDate(Context context, long prevDate) {
		ApiComm.setPrevDate(context, prevDate);
	}
	public static long getPrevDate(Context context) {
		return ApiComm.getPrevDate(context);
	}
	/**
	 * Fetches the server's settings entries for one member. Any failure, including a missing JSON
	 * key, is swallowed and returns only the entries parsed so far.
	 */
	public static ArrayList<MemberSettings> getMemberSettings(Context context, int usnSource) {
		ArrayList<MemberSettings> ret = new ArrayList<MemberSettings>();
		try {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("session", Auth.getAuthInfo(context));
			parameters.put("api", "get_member_settings");
			parameters.put("usn", usnSource + "");

			String body = ApiComm.httpPost(ApiComm.API_URL, ApiComm.TIMEOUT, parameters);
			if(body != null && body.equals("") == false && body.equals("ERROR") == false) {
				JSONArray ja = new JSONArray(body);
				if(ja != null) {
					for(int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						MemberSettings mbrSet = new MemberSettings();
						mbrSet.GroupSn = jo.getInt("group_sn");
						mbrSet.GroupUsn = jo.getInt("group_usn");
						mbrSet.SettingType = jo.getString("setting_type");
						// valid_date and reg_date arrive in seconds and are converted to
						// milliseconds.
						mbrSet.ValidDate = jo.getLong("valid_date") * 1000;
						mbrSet.RegDate = jo.getLong("reg_date") * 1000;
						mbrSet.Value01 = jo.getString("value_1");
						mbrSet.Value02 = jo.getString("value_2");
						mbrSet.Value03 = jo.getString("value_3");
						mbrSet.Value04 = jo.getString("value_4");
						mbrSet.Value05 = jo.getString("value_5");
						ret.add(mbrSet);
					}
				}
			}
		} catch(Exception e) {
		}
		return ret;
	}
	/**
	 * Stores the value that getAppInstallTime returns and that getLastLocationtDate uses as one of
	 * its lower bounds.
	 */
	public static void setAppInstallTime(Context context, long installTime) {
		SharedPreferences pref = context.getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("APP_INSTALL_TIME", installTime);
		editor.commit();
	}
	/**
	 * Returns 0 when no install time has been stored, which then has no effect on the maximum
	 * taken in getLastLocationtDate.
	 */
	public static long getAppInstallTime(Context context) {
		SharedPreferences pref = context.getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		return pref.getLong("APP_INSTALL_TIME", 0);
	}
	
	// 유저/오너 정보, 그룹 정보 및 리스트 관련 (SOP)
	public static ArrayList<GroupInfo> getMyFamilyGroup(Context context, boolean refresh) {
		// Delegates to ApiComm; refresh is passed through and controls whether ApiComm reloads the
		// list.
		return ApiComm.getMyFamilyGroup(context, refresh);
	}
	
	public static ArrayList<GroupInfo> getMyFamilyGroupRequested(Context context) {
		return ApiComm.getMyFamilyGroupRequested(context);
	}
	
	/**
	 * Looks up one group in the non-refreshed list from ApiComm. If several entries share groupSn,
	 * the last one wins; null means no match or no list.
	 */
	public static GroupInfo getGroupInfo(Context context, int groupSn) {
		GroupInfo ret = null;
		ArrayList<GroupInfo> groups = ApiComm.getMyFamilyGroup(context, false);
		if(groups != null) {
			for(int k = 0; k < groups.size(); k++) {
				if(groups.get(k).GroupSn == groupSn) {
					ret = groups.get(k);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Uses the current user's usn and name from Auth and the license countB from CatchlocLibs,
	 * together with the given location.
	 */
	public static CatchLocResult setGroupRecreate(Context context, int groupSn, float accuracy, double latitude, double longitude) {
		CatchLocResult ret = new CatchLocResult();
		ret = ApiComm.setGroupRecreate(context, CatchlocLibs.getLicenseInfo(context).countB, Auth.getUsn(context), groupSn, Auth.getMemberName(context), accuracy, latitude, longitude);
		return ret;
	}
	
	public static MemberInfo getMemberInfo(Context context, int usn) {
		MemberInfo ret = null;
		ret = ApiComm.getMemberInfo(context, CatchlocLibs.getLicenseInfo(context).countB, usn);
		return ret;
	}
	
	public static CatchLocResult setGroupValidDate(Context context, int groupSn, long validDate) {
		CatchLocResult ret = new CatchLocResult();
		ret = ApiComm.setGroupValidDate(context, CatchlocLibs.getLicenseInfo(context).countB, Auth.getUsn(context), groupSn, validDate);
		return ret;
	}
	
	public static CatchLocResult setGroupRename(Context context, int groupSn, String groupName, String isOpen, int usnTarget, int isEnable, String groupOption) {
		CatchLocResult ret = new CatchLocResult();
		ret = ApiComm.setGroupRename(context, groupSn, groupName, isOpen, usnTarget, isEnable, groupOption);
		return ret;
		}
		
	/**
	 * On success, the shared ApiComm.familyGroups field is set to null, so the group list held
	 * there is dropped after leaving a group.
	 */
	public static CatchLocResult setGroupOut(Context context, int groupSn) {
		CatchLocResult ret = new CatchLocResult();
		ret = ApiComm.setGroupOut(context, CatchlocLibs.getLicenseInfo(context).countB, Auth.getUsn(context), groupSn, Auth.getMemberName(context));
		if(ret.IsOk) ApiComm.familyGroups = null;
		return ret;
	}
	
	/**
	 * Sends an invite on behalf of the logged-in user, with the license countB and the caller's
	 * location.
	 */
	public static CatchLocResult setGroupInvite(Context context, String inviter, float accuracy, double latitude, double longitude) {
		CatchLocResult ret = new CatchLocResult();
		ret = ApiComm.setGroupInvite(context, CatchlocLibs.getLicenseInfo(context).countB, Auth.getUsn(context), inviter, accuracy, latitude, longitude);
		return ret;
	}
	public static CatchLocResult setGroupConfirm(Context context, int groupSn) {
		CatchLocResult ret = new CatchLocResult();
		ret = ApiComm.setGroupConfirm(context, CatchlocLibs.getLicenseInfo(context).countB, Auth.getUsn(context), groupSn, Auth.getMemberName(context));
		// Like setGroupOut, a successful confirmation nulls ApiComm.familyGroups.
		if(ret.IsOk) ApiComm.familyGroups = null;
		return ret;
	}
	/**
	 * The partner serial comes from Auth.getPartnerSnLocal rather than from a parameter.
	 */
	public static String getUserHashKey(Context context, String userSn) {
		return ApiComm.getUserHashKey(context, Auth.getPartnerSnLocal(context), userSn);
	}

	public static CatchLocResult getServerToken(Context context, String userId, String token) {
		CatchLocResult ret = new CatchLocResult();
		ApiResult apiResult = ApiComm.getServerToken(context, userId, token);
		// ApiResult fields map as isSuccess to IsOk, message to Code, resultCode to CodeSn,
		// resultData to Message and errorMessage to ExtMessage. The same mapping is repeated in
		// the methods below that convert an ApiResult.
		ret.IsOk = apiResult.isSuccess;
		ret.Code = apiResult.message;
		ret.CodeSn = apiResult.resultCode;
		ret.Message = apiResult.resultData;
		ret.ExtMessage = apiResult.errorMessage;
		return ret;
	}
	
	/**
	 * The license countB is added to the call; usn and tarUsn are passed through as given.
	 */
	public static CatchLocResult setLocationMode(Context context, int usn, int tarUsn, int mode, float accuracy, double latitude, double longitude) {
		CatchLocResult ret = new CatchLocResult();
		ret = ApiComm.setLocationMode(context, CatchlocLibs.getLicenseInfo(context).countB, usn, tarUsn, mode, accuracy, latitude, longitude);
		return ret;
	}
	
	public static CatchLocResult sendMessageGroup(Context context, MessageInfo messageInfo) {
		// Overwrites the caller's MessageType with 10001 before sending, so the value in
		// messageInfo is changed after the call. The partner serial is taken from
		// Auth.getMemberInfo.
		messageInfo.MessageType = 10001;
		ApiResult apiResult = new ApiResult();
		apiResult = ApiComm.sendGroupMessage(context, Auth.getMemberInfo(context).PartnerSn, Auth.getUsn(context), messageInfo);
		CatchLocResult ret = new CatchLocResult();
		
		ret.IsOk = apiResult.isSuccess;
		ret.Code = apiResult.message;
		ret.CodeSn = apiResult.resultCode;
		ret.Message = apiResult.resultData;
		ret.ExtMessage = apiResult.errorMessage;
		return ret;
	}
	
	/**
	 * Same as the plain group send, with type 10001, but the attach and thumbnail files go up with
	 * the message.
	 */
	public static CatchLocResult sendMessageGroup(Context context, File attachFile, File thumbFile, MessageInfo messageInfo) {
		messageInfo.MessageType = 10001;
		ApiResult apiResult = ApiComm.sendGroupMessageWithFiles(context, Auth.getMemberInfo(context).PartnerSn, Auth.getUsn(context), attachFile, thumbFile, messageInfo);
		CatchLocResult ret = new CatchLocResult();
		
		ret.IsOk = apiResult.isSuccess;
		ret.Code = apiResult.message;
		ret.CodeSn = apiResult.resultCode;
		ret.Message = apiResult.resultData;
		ret.ExtMessage = apiResult.errorMessage;
		return ret;
	}
	
	public static CatchLocResult sendMessageGroup(Context context, CatchLocMessageInfo messageInfo) {
		// Overload for CatchLocMessageInfo: the type is forced to 18002 and the message goes
		// through ApiComm.sendCatchLocMessage.
		messageInfo.MessageType = 18002;
		ApiResult apiResult = new ApiResult();
		apiResult = ApiComm.sendCatchLocMessage(context, Auth.getMemberInfo(context).PartnerSn, Auth.getUsn(context), messageInfo);
		CatchLocResult ret = new CatchLocResult();
		
		ret.IsOk = apiResult.isSuccess;
		ret.Code = apiResult.message;
		ret.CodeSn = apiResult.resultCode;
		ret.Message = apiResult.resultData;
		ret.ExtMessage = apiResult.errorMessage;
		return ret;
	}
	
	/**
	 * Delegates to ApiComm; members and option are passed through unchanged.
	 */
	public static ArrayList<Chatting> getChattingData(Context context, int fromGroupSn, int fromUsn, int toGroupSn, int toUsn, ArrayList<MemberInfo> members, int toCount, String option)
	{
		return ApiComm.getChattingData(context, fromGroupSn, fromUsn, toGroupSn, toUsn, members, toCount, option);
	}

	public static ArrayList<ChargeInfo> getChargeProductList(Context context, String prdType) {
		return ApiComm.getChargeProductList(context, prdType);
	}
	/**
	 * Asks ApiComm for the current user's "HAVE" items of type "SHOP_KEYCO", with 0 as the last
	 * argument.
	 */
	public static ArrayList<InventoryInfo> getMyItemInventory(Context context) {
		return ApiComm.getItemInventory(context, "HAVE", "SHOP_KEYCO", Auth.getUsn(context), 0);
	}
	
	/**
	 * Converts ApiComm's ApiResult to a CatchLocResult with the same field mapping as
	 * getServerToken.
	 */
	public static CatchLocResult setDirectBuyAddItem(Context context, String prdGroup, String prdType, String buySrc, String prdPrice, String prdAmount
			, int itemCount, String buyData, String buyMemo, String imgUrl, String owner, String prdName) {
		CatchLocResult ret = new CatchLocResult();
		ApiResult apiResult = ApiComm.setDirectBuyAddItem(context, prdGroup, prdType, buySrc, prdPrice, prdAmount, itemCount, buyData, buyMemo, imgUrl, owner, prdName);
		ret.IsOk = apiResult.isSuccess;
		ret.Code = apiResult.message;
		ret.CodeSn = apiResult.resultCode;
		ret.Message = apiResult.resultData;
		ret.ExtMessage = apiResult.errorMessage;
		return ret;
	}
	
	/**
	 * The key spelling "SETIING_..." must match the getter exactly, or the getter falls back to
	 * its default.
	 */
	public static void setNotificationEnable(Context context, boolean enable) {
		SharedPreferences pref = context.getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("SETIING_NOTIFICATION_ENABLE", enable);
		editor.commit();
	}
	
	/**
	 * Returns true until a value has been stored, so notifications start enabled.
	 */
	public static boolean getNotificationEnable(Context context) {
		SharedPreferences pref = context.getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		return pref.getBoolean("SETIING_NOTIFICATION_ENABLE", true);
	}
	
	/**
	 * Uses the same "mypref" store and spelling as the other notification toggles; its getter also
	 * defaults to true.
	 */
	public static void setNotificationVibrateEnable(Context context, boolean enable) {
		SharedPreferences pref = context.getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("SETIING_NOTIFICATION_VIBRATE_ENABLE", enable);
		editor.commit();
	}
	
	public static boolean getNotificationVibrateEnable(Context context) {
		SharedPreferences pref = context.getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		return pref.getBoolean("SETIING_NOTIFICATION_VIBRATE_ENABLE", true);
	}
	
	/**
	 * Sound toggle, stored and read like the vibrate and notification toggles.
	 */
	public static void setNotificationSoundEnable(Context context, boolean enable) {
		SharedPreferences pref = context.getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("SETIING_NOTIFICATION_SOUND_ENABLE", enable);
		editor.commit();
	}
	
	public static boolean getNotificationSoundEnable(Context context) {
		SharedPreferences pref = context.getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		return pref.getBoolean("SETIING_NOTIFICATION_SOUND_ENABLE", true);
	}
	
	/**
	 * Adds the license countB and forwards the member, barcode, image and location data to
	 * ApiComm.
	 */
	public static CatchLocResult setFamilyAddKeyco(Context context, int family_sn, int usn, String username, String email, int barcode_use, String barcode, File fileB, File thumbB, double latitude, double longitude, float accuracy, String usnname) {
		return ApiComm.setFamilyAddKeyco(context, CatchlocLibs.getLicenseInfo(context).countB, family_sn, usn, username, email, barcode_use, barcode, fileB, thumbB, latitude, longitude, accuracy, usnname);
	}
	
	/**
	 * Posts an invite acceptance. IsOk is true only when the reply's "result" is "OK"; code and
	 * message are copied either way.
	 */
	public static CatchLocResult setFamilyAcceptKeyco(Context context, int family_sn, int usn, int inviteUsn, long inviteDate) {
		CatchLocResult ret =  new CatchLocResult();
		try
		{
			HashMap<String, String> parameters = new HashMap<String, String>();  
			parameters.put("session", Auth.getAuthInfo(context));
			parameters.put("api", "set_family_accept_keyco");
			parameters.put("group_sn", family_sn+"");
			parameters.put("usn", usn+"");
			parameters.put("invite_usn", inviteUsn+"");
			parameters.put("invite_date", inviteDate+"");
			
			String body = ApiComm.httpPost(ApiComm.API_URL, ApiComm.TIMEOUT, parameters); 
			// An empty body or "ERROR" returns the default result untouched. A thrown exception,
			// including a missing JSON key, yields IsOk false, Code "FAIL" and the exception text.
			if(body != null && body.equals("") == false && body.equals("ERROR") == false)
			{
				JSONObject jo = new JSONObject(body);
				String result = jo.getString("result");
				if(result.equals("OK"))
				{
					ret.IsOk = true;
				}
				else
				{
					ret.IsOk = false;
				}
				ret.Code = jo.getString("code");
				ret.Message = jo.getString("message");
			}
		}
		catch(Exception e)
		{
			ret.IsOk = false;
			ret.Code = "FAIL";
			ret.Message = e.toString();
		}
		return ret;
	}
	
	/**
	 * Passes every argument to ApiComm without the license countB.
	 */
	public static CatchLocResult setFamilyAddGper(Context context, int family_sn, int usn, int memberType, String memberName, int memberLevel, String email, String birth, int gender, String nick, String com_tel, String memo, File profile, File thumb) {
		return ApiComm.setFamilyAddGper(context, family_sn, usn, memberType, memberName, memberLevel, email, birth, gender, nick, com_tel, memo, profile, thumb);
	}
	
	public static CatchLocResult setJoinProcess(Context context, String email, String password, String username, String sur, String img_usn_use) {
		CatchLocResult ret = new CatchLocResult();
		LicenseInfo licenseInfo = CatchlocLibs.getLicenseInfo(context);
		// With no license, or a countB of 0 or less, the default result is returned and no join
		// request is sent.
		if(licenseInfo != null && licenseInfo.countB > 0) {
			ret = ApiComm.setJoinProcess(context, licenseInfo.countB, email, password, username, sur, img_usn_use);
		}
		return ret;
	}
	
	/**
	 * Reports a device's firmware version. The reply maps into ApiResult as "OK" result to
	 * isSuccess, code to message and message to resultData.
	 */
	public static ApiResult setFirmwareVersionInfo(Context context, int sn, String type, String version) {
		ApiResult ret =  new ApiResult();
		try
		{
			HashMap<String, String> parameters = new HashMap<String, String>();  
			parameters.put("session", Auth.getAuthInfo(context));
			parameters.put("api", "set_firmware_version_info");
			parameters.put("ble_sn", sn+"");
			parameters.put("ble_type", type);
			parameters.put("version", version);
			
			String body = ApiComm.httpPost(ApiComm.API_URL, ApiComm.TIMEOUT, parameters); 
			if(body != null && body.equals("") == false && body.equals("ERROR") == false)
			{
				JSONObject jo = new JSONObject(body);
				String result = jo.getString("result");
				if(result.equals("OK"))
				{
					ret.isSuccess = true;
				}
				else
				{
					ret.isSuccess = false;
				}
				ret.message = jo.getString("code");
				ret.resultData = jo.getString("message");
			}
		}
		catch(Exception e)
		{
			ret.isSuccess = false;
			ret.message = "FAIL";
			// Unlike the CatchLocResult methods, failure text here comes from getMessage, which
			// can be null.
			ret.resultData = e.getMessage();
		}
		return ret;
	}
	
	/**
	 * Forwards to ApiComm; fileB is passed as a String, not a File.
	 */
	public static ApiResult setReportServer(Context context, int reportType, String fileB, String textBody) {
		return ApiComm.setReportServer(context, reportType, fileB, textBody);
	}
	
	//------------------------------------------------------
	// BEACON MANNAGER
	//------------------------------------------------------
	// Beacon Api
	public static BeaconInfo getBleDeviceInfo(Context context, int bleSn, String bleType) {
		// Any failure, including an empty body, "ERROR" or a missing key, returns a BeaconInfo
		// filled only up to the point of failure.
		BeaconInfo ret = new BeaconInfo();
		try
		{
			HashMap<String, String> parameters = new HashMap<String, String>();  
			parameters.put("session", Auth.getAuthInfo(context));
			parameters.put("api", "get_ble_device_info");
			parameters.put("bsn", bleSn+"");
			parameters.put("type", bleType);
			
			String body = ApiComm.httpPost(ApiComm.API_URL, ApiComm.TIMEOUT, parameters); 
			if(body != null && body.equals("") == false && body.equals("ERROR") == false)
			{
				JSONObject jo = new JSONObject(body);
				ret.BeaconSn = jo.getInt("bsn");
				ret.Usn = jo.getInt("usn");
				ret.Type = jo.getString("type");
				ret.Password = jo.getString("password");
				ret.GroupCount = jo.getInt("group_count");
				ret.BeaconName = jo.getString("name");
				ret.ImageName = jo.getString("image_name");
				ret.ImagePath = jo.getString("path");
				ret.PartnerSn = jo.getInt("partner_sn");
				ret.OwnUsn = jo.getInt("own_usn");
			}
		}
		catch(Exception e)
		{
		}
		return ret;
	}
	/**
	 * Only last_version is read from the reply; on any failure LastVersionCode keeps its default.
	 */
	public static AppInfo getAppInfo(Context context, String prdType) {
		AppInfo ret = new AppInfo();
		try
		{
			HashMap<String, String> parameters = new HashMap<String, String>();  
			parameters.put("session", Auth.getAuthInfo(context));
			parameters.put("api", "get_app_info");
			parameters.put("type", prdType);
			
			String body = ApiComm.httpPost(ApiComm.API_URL, ApiComm.TIMEOUT, parameters); 
			if(body != null && body.equals("") == false && body.equals("ERROR") == false)
			{
				JSONObject jo = new JSONObject(body);
				ret.LastVersionCode = jo.getInt("last_version");
			}
		}
		catch(Exception e)
		{
		}
		return ret;
	}
	/**
	 * The overload without prdType returns Auth's stored app info string instead of asking the
	 * server.
	 */
	public static String getAppInfo(Context context) {
		return Auth.loadAppInfo(context);
	}
	public static FirmwareInfo getFirmwareInfo(Context context, String bleType) {
		FirmwareInfo ret = new FirmwareInfo();
		try
		{
			HashMap<String, String> parameters = new HashMap<String, String>();  
			parameters.put("session", Auth.getAuthInfo(context));
			parameters.put("api", "get_firmware_info");
			parameters.put("type", bleType);
			
			String body = ApiComm.httpPost(ApiComm.API_URL, ApiComm.TIMEOUT, parameters); 
			if(body != null && body.equals("") == false && body.equals("ERROR") == false)
			{
				JSONObject jo = new JSONObject(body);
				String version = jo.getString("version");
				// The version must have at least three dot-separated integer parts, or an
				// exception leaves Version, VersionCode and FirmwareUrl at their defaults. Each
				// part is weighted by powers of 255: "1.2.3" gives 1*65025 + 2*255 + 3 = 65538.
				String[] arr = version.split("\\.");
				int[] intarr = new int[3];
				intarr[0] = Integer.parseInt(arr[0]);
				intarr[1] = Integer.parseInt(arr[1]);
				intarr[2] = Integer.parseInt(arr[2]);
				
				// "x.y.z" 버전 문자열을 숫자 코드로 변환
				int mVer = intarr[0]*255*255;
				mVer += intarr[1]*255;
				mVer += intarr[2];

				ret.Version = version;
				ret.VersionCode = mVer;
				ret.FirmwareUrl = jo.getString("firmware_url");
			}
		}
		catch(Exception e)
		{
		}
		return ret;
	}
	
	/**
	 * Parses the server's geofence array. On a failure the geofences already read are returned.
	 */
	public static ArrayList<GeofenceInfo> getGeofenceList(Context context, int usn) {
		ArrayList<GeofenceInfo> ret = new ArrayList<GeofenceInfo>();
		try
		{
			HashMap<String, String> parameters = new HashMap<String, String>();  
			parameters.put("session", Auth.getAuthInfo(context));
			parameters.put("api", "get_geofence_list");
			parameters.put("usn", usn+"");
			
			String body = ApiComm.httpPost(ApiComm.API_URL, ApiComm.TIMEOUT, parameters); 
			if(body != null && body.equals("") == false && body.equals("ERROR") == false)
			{
				JSONArray ja = new JSONArray(body);
				for(int k = 0; k < ja.length(); k++)
				{
					JSONObject jo = ja.getJSONObject(k);
					GeofenceInfo geofenceInfo = new GeofenceInfo();
					geofenceInfo.GeofenceSn = jo.getInt("geofence_sn");
					geofenceInfo.GeofenceName = jo.getString("name");
					geofenceInfo.GroupSn = jo.getInt("group_sn");
					geofenceInfo.GroupUsn = jo.getInt("group_usn");
					geofenceInfo.Latitude = jo.getDouble("latitude");
					geofenceInfo.Longitude = jo.getDouble("longitude");
					geofenceInfo.Radius = jo.getInt("radius");
					// Only the exact string "Y" counts as true; any other value, "y" included,
					// gives false.
					if(jo.getString("check_in").equals("Y"))
						geofenceInfo.CheckIn = true;
					else
						geofenceInfo.CheckIn = false;
					if(jo.getString("check_out").equals("Y"))
						geofenceInfo.CheckOut = true;
					else
						geofenceInfo.CheckOut = false;
					ret.add(geofenceInfo);
				}
			}
		}
		catch(Exception e)
		{
		}
		return ret;
	}
	/**
	 * Same reply handling as setFamilyAcceptKeyco: "OK" result sets IsOk, and exceptions give
	 * "FAIL" with the exception text.
	 */
	public static CatchLocResult removeGeofenceSetting(Context context, int usn, int geofenceSn) {
		CatchLocResult ret = new CatchLocResult();
		try
		{
			HashMap<String, String> parameters = new HashMap<String, String>();  
			parameters.put("session", Auth.getAuthInfo(context));
			parameters.put("api", "remove_geofence_setting");
			parameters.put("usn", usn+"");
			parameters.put("geofence_sn", geofenceSn+"");
			
			String body = ApiComm.httpPost(ApiComm.API_URL, ApiComm.TIMEOUT, parameters); 
			if(body != null && body.equals("") == false && body.equals("ERROR") == false)
			{
				JSONObject jo = new JSONObject(body);
				String result = jo.getString("result");
				if(result.equals("OK"))
				{
					ret.IsOk = true;
				}
				else
				{
					ret.IsOk = false;
				}
				ret.Code = jo.getString("code");
				ret.Message = jo.getString("message");
			}
		}
		catch(Exception e)
		{
			ret.IsOk = false;
			ret.Code = "FAIL";
			ret.Message = e.toString();
		}
		return ret;
	}
	public static CatchLocResult setGeofenceSetting(Context context, int usn, int geofenceSn, int groupSn, int groupUsn, String geofenceName, int geofenceRadius, boolean checkIn, boolean checkOut, double latitude, double longitude) {
		CatchLocResult ret = new CatchLocResult();
		// Booleans are sent as "Y" or "N", the same form that getGeofenceList reads back.
		String checkInValue = checkIn ? "Y" : "N";
		String checkOutValue = checkOut ? "Y" : "N";
		try
		{
			HashMap<String, String> parameters = new HashMap<String, String>();  
			parameters.put("session", Auth.getAuthInfo(context));
			parameters.put("api", "set_geofence_setting");
			parameters.put("usn", usn+"");
			parameters.put("geofence_sn", geofenceSn+"");
			parameters.put("group_sn", groupSn+"");
			parameters.put("group_usn", groupUsn+"");
			parameters.put("geofence_name", geofenceName);
			parameters.put("geofence_radius", geofenceRadius+"");
			parameters.put("geofence_check_in", checkInValue);
			parameters.put("geofence_check_out", checkOutValue);
			parameters.put("geofence_latitude", latitude+"");
			parameters.put("geofence_longitude", longitude+"");
			
			String body = ApiComm.httpPost(ApiComm.API_URL, ApiComm.TIMEOUT, parameters); 
			if(body != null && body.equals("") == false && body.equals("ERROR") == false)
			{
				JSONObject jo = new JSONObject(body);
				String result = jo.getString("result");
				if(result.equals("OK"))
				{
					ret.IsOk = true;
				}
				else
				{
					ret.IsOk = false;
				}
				ret.Code = jo.getString("code");
				ret.Message = jo.getString("message");
			}
		}
		catch(Exception e)
		{
			ret.IsOk = false;
			ret.Code = "FAIL";
			ret.Message = e.toString();
		}
		return ret;
	}
	/**
	 * Updates a location-notification purchase on the server. On success it mirrors the schedule
	 * into local preferences, keyed by groupUsn and groupSn.
	 */
	public static CatchLocResult setModifyLocationNotifyItem(Context context, int buySn, String autoRebuy, int groupSn, int groupUsn, String isEnable, String timeStart, String timeEnd, String interval, String weekday)
	{
		CatchLocResult ret = new CatchLocResult();
		try
		{
			HashMap<String, String> parameters = new HashMap<String, String>();  
			parameters.put("session", Auth.getAuthInfo(context));
			parameters.put("api", "set_modify_location_notify_item");
			parameters.put("usn", Auth.getUsn(context)+"");
			parameters.put("buy_sn", buySn+"");
			parameters.put("auto_rebuy", autoRebuy);
			parameters.put("group_sn", groupSn+"");
			parameters.put("group_usn", groupUsn+"");
			parameters.put("time_start", timeStart);
			parameters.put("time_end", timeEnd);
			parameters.put("interval", interval);
			parameters.put("weekday", weekday);
			parameters.put("is_enable", isEnable);
			
			String body = ApiComm.httpPost(ApiComm.API_URL, ApiComm.TIMEOUT, parameters); 
			if(body != null && body.equals("") == false && body.equals("ERROR") == false)
			{
				JSONObject jo = new JSONObject(body);
				String result = jo.getString("result");
				if(result.equals("OK"))
				{
					ret.IsOk = true;
					//앱에서도 값을 바꾸어 주어야 한다.
					ScheduleInfo scheduleInfo = new ScheduleInfo();
					// interval, weekday, timeStart and timeEnd must be integer strings. Otherwise
					// parseInt throws after the server has answered OK, and the catch below
					// returns Code "FAIL" without updating the local schedule.
					scheduleInfo.Usn = groupUsn;
					scheduleInfo.GroupSn = groupSn;
					scheduleInfo.ScheduleInterval = Integer.parseInt(interval);
					scheduleInfo.ScheduleWeekday = Integer.parseInt(weekday);
					scheduleInfo.ScheduleStart = Integer.parseInt(timeStart);
					scheduleInfo.ScheduleEnd = Integer.parseInt(timeEnd);
					if(isEnable.equals("Y"))
						scheduleInfo.ScheduleEnable = true;
					else
						scheduleInfo.ScheduleEnable = false;
					// Calls with "MODIFY", which rewrites a matching stored entry or appends one
					// when none matches.
					setNotifyLocationSetting(context, scheduleInfo, "MODIFY");
				}
				else
				{
					ret.IsOk = false;
				}
				ret.Code = jo.getString("code");
				ret.Message = jo.getString("message");
			}
		}
		catch(Exception e)
		{
			// Failure text here comes from getMessage, unlike the toString used in the geofence
			// methods.
			ret.IsOk = false;
			ret.Code = "FAIL";
			ret.Message = e.getMessage();
		}
		return ret;
	}
	
	/**
	 * Reads the beacon keys from a Bundle; absent keys give the Bundle defaults of null for
	 * strings and 0 for numbers.
	 */
	public static BeaconInfo getBeaconInfo(Bundle bundle) {
		BeaconInfo beaconInfo = new BeaconInfo();
		beaconInfo.UUID = bundle.getString("UUID");
		beaconInfo.MacAddress = bundle.getString("MacAddress");
		beaconInfo.BeaconSn = bundle.getInt("BeaconSn");
		beaconInfo.BeaconName = bundle.getString("BeaconName");
		beaconInfo.Type = bundle.getString("BeaconType");
		beaconInfo.Battery = bundle.getInt("Battery");
		beaconInfo.Rssi = bundle.getInt("Rssi");
		beaconInfo.Power = bundle.getInt("Power");
		beaconInfo.Accuracy = bundle.getDouble("Accuracy");
		beaconInfo.ReceiveCount = bundle.getInt("ReceiveCount");
		beaconInfo.SOSDate = bundle.getLong("SOSDate");
		beaconInfo.FindDate = bundle.getLong("FindDate");
		beaconInfo.LastDate = bundle.getLong("LastDate");
		return beaconInfo;
	}
	
	/**
	 * Reads the message keys from a Bundle; absent keys give null strings and zero numbers.
	 */
	public static MessageInfo getMessageInfo(Bundle bundle) {
		MessageInfo messageInfo = new MessageInfo();
		messageInfo.Message = bundle.getString("Message");
		messageInfo.MessageType = bundle.getInt("MessageType");
		messageInfo.MessageNotify = bundle.getString("MessageNotify");
		messageInfo.GroupSn = bundle.getInt("GroupSn");
		messageInfo.GroupName = bundle.getString("GroupName");
		messageInfo.Usn = bundle.getInt("Usn");
		messageInfo.Name = bundle.getString("Name");
		messageInfo.AttachName = bundle.getString("AttachName");
		messageInfo.AttachPath = bundle.getString("AttachPath");
		messageInfo.Accuracy = bundle.getFloat("Accuracy");
		messageInfo.Provider = bundle.getString("Provider");
		messageInfo.Speed = bundle.getFloat("Speed");
		messageInfo.Latitude = bundle.getDouble("Latitude");
		messageInfo.Longitude = bundle.getDouble("Longitude");
		messageInfo.RegDate = bundle.getLong("RegDate");
		messageInfo.Link = bundle.getString("Link");
		messageInfo.LinkName = bundle.getString("LinkName");
		return messageInfo;
	}
	
	/**
	 * Shares an invite link through the system chooser. The encrypted payload is "share/" +
	 * family_sn + "/" + current usn + "/" + current milliseconds, so each call produces a
	 * different link. textA is not used.
	 */
	public static void sendShareInviteMessage(Context context, String share_type, int family_sn, String textA, String title, String textB) {
		Date dt = new Date();
		// The payload is encrypted with the same key as getEncrypt, and ApiComm.getShareUrl
		// converts the full invite URL before it is appended to textB.
		String shareMessage = textB + "\n\n" + ApiComm.getShareUrl(context, "http://api.service.example/sns_invite.php" + "?" + "type=" + share_type + "&invite_crypto=" + SimpleCrypto.encrypt("YOUR_CRYPTO_KEY", "share/" + family_sn + "/" + Auth.getUsn(context) + "/" + dt.getTime()));
		Intent msg = new Intent(Intent.ACTION_SEND);
		msg.putExtra(Intent.EXTRA_TEXT, shareMessage);
		msg.setType("text/plain");
		// Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws
		// on Android, so callers should pass an Activity.
		context.startActivity(Intent.createChooser(msg, title));
	}
}
