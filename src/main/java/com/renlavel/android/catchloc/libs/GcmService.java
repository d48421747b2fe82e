/*
 * Receives push messages and applies them. Each message arrives as intent extras and becomes a
 * MessageInfo. handleMessage then does one of three things by type: restarts background location
 * work (CODE_30010), changes location settings in the PREFS_NAME preferences (CODE_50021,
 * CODE_50022, CODE_50017), or inserts a row into the message table of InnerDBHelper's database
 * (CODE_30001, CODE_18001, CODE_17001). The other static methods keep push registration state in
 * the same preferences: the partner id, the enable flag and the sender id. setStartGcmRegister
 * ties them together, sending the id to the server through registerPartnerGcm when it differs from
 * the member's saved RegId.
 */
package com.renlavel.android.catchloc.libs;

import static com.renlavel.android.catchloc.libs.Common.CODE_17001;
import static com.renlavel.android.catchloc.libs.Common.CODE_18001;
import static com.renlavel.android.catchloc.libs.Common.CODE_20001;
import static com.renlavel.android.catchloc.libs.Common.CODE_20002;
import static com.renlavel.android.catchloc.libs.Common.CODE_30001;
import static com.renlavel.android.catchloc.libs.Common.CODE_30010;
import static com.renlavel.android.catchloc.libs.Common.CODE_50017;
import static com.renlavel.android.catchloc.libs.Common.CODE_50021;
import static com.renlavel.android.catchloc.libs.Common.CODE_50022;
import static com.renlavel.android.catchloc.libs.Common.EMPTY_TEXT;
import static com.renlavel.android.catchloc.libs.Common.GCM_SENDER_ID;
import static com.renlavel.android.catchloc.libs.Common.PREFS_NAME;

import a.a.a.a.d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.util.Date;

/**
 * Push-message handling and push registration state, all kept in the PREFS_NAME preferences.
 * Registered in the manifest as the receiver of push messages.
 */
public class GcmService extends BroadcastReceiver {

	/**
	 * A push message carries the MessageInfo fields as extras, under the keys
	 * CatchLocAPI.getMessageInfo reads, and "Mode". It is applied off the main thread, since a
	 * restart request answers the server.
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Mode is not read from the bundle but as a separate int extra, defaulting to 0.
		// CODE_50021 later reads it as a number of minutes.
		final MessageInfo messageInfo = CatchLocAPI.getMessageInfo(intent.getExtras());
		messageInfo.Mode = intent.getIntExtra("Mode", 0);
		// goAsync keeps the broadcast alive after onReceive returns, so the background work is not
		// cut off. finish must be called once; the finally below makes sure of that even when
		// handleMessage throws.
		final PendingResult pendingResult = goAsync();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					handleMessage(context, messageInfo);
				} finally {
					pendingResult.finish();
				}
				return null;
			}
		}.execute();
	}


	/**
	 * Returns EMPTY_TEXT when no id was saved.
	 */
	static String getPartnerRegId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		String gcmRegId = prefs.getString("PARTNER_GCM_REG_ID", EMPTY_TEXT);

		return gcmRegId;
	}

	/**
	 * Opens a writable database and a preferences editor before branching. Every normal return
	 * closes the database. Preference edits are committed only on the CODE_30010 restart path and
	 * in the three settings cases, which break out of the switch to the shared tail. The chat
	 * cases return early instead.
	 */
	static void handleMessage(Context context, MessageInfo messageInfo) {
		InnerDBHelper dbHelper = new InnerDBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();

		Date now = new Date();
		// Milliseconds since the epoch; the chat INSERT statements below store it as the row time.
		long date = now.getTime();

		prefs.getInt("SETTING_CURRENT_CHAT_GROUP_SN", 0);
		CatchLocAPI.getNotificationEnable(context);


		if (messageInfo.MessageType == CODE_30010) {
			// restart at most once every 3 seconds
			long lastRestart = prefs.getLong("SETTING_LAST_BACKGROUND_RESTART", 0);
			long minRestartGap = 3000;
			long wakeLockTimeout = 60000;
			// Example: a saved stamp of 10 000 ms and a current time of 12 500 ms give 2 500,
			// which is below 3 000, so the message is ignored. When no stamp was saved it reads as
			// 0, so the first request always passes.
			long sinceLastRestart = new Date().getTime() - lastRestart;
			boolean restart = true;
			if (sinceLastRestart < minRestartGap) restart = false;
			if (restart) {

				PowerManager.WakeLock wakeLock = null;

				// Recover mode only raises the timeout, to 1 500 000 ms (25 minutes) instead of 60
				// 000 ms. Both branches create the same partial wake lock with the same tag.
				if (CommonUtil.isApplyRecoverMode(context)) {
					wakeLockTimeout = 1500000;
					wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
							.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
									"wakelock_restart");
				} else {
					wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
							.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
									"wakelock_restart");
				}
				// Because acquire is given a timeout, the system releases the lock by itself after
				// wakeLockTimeout ms if nothing releases it earlier.
				wakeLock.acquire(wakeLockTimeout);
				// CatchLocActivity releases it once the device is woken up.
				CommonUtil.wakeLock = wakeLock;

				// The stamp is saved before the echo and the restart run, so a second CODE_30010
				// arriving within 3 s of this one is dropped.
				editor.putLong("SETTING_LAST_BACKGROUND_RESTART", new Date().getTime());
				editor.commit();

				String timeText = CommonUtil.getDateString(context, new Date().getTime(), 15);
				ApiComm.responseEchoMessage(context, "RESTART_SERVICE", "[" + timeText + "]");

				// A running MyLocationService is restarted in place. Otherwise the activity is
				// started with TYPE "WAKEUP_OFF". SINGLE_TOP with CLEAR_TOP reuses an existing
				// instance, and NEW_TASK is required to start an activity from a receiver's
				// context.
				if (CommonUtil.isServiceRunning(context, MyLocationService.class.getName())) {
					CommonUtil.restartLocationService(context);
				} else {
					Intent intent = new Intent(context, CatchLocActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("TYPE", "WAKEUP_OFF");
					context.startActivity(intent);
				}
			}
			db.close();

		} else {

			switch(messageInfo.MessageType) {

				case CODE_50021:
					// Only the exact text "Y" enables location; any other text, such as "N",
					// disables it.
					boolean enable = messageInfo.Message.equals("Y");

					editor.putBoolean("SETTING_LOCATION_ENABLE", enable);
					editor.commit();

					// Mode is converted to text and parsed back as minutes. A value of 0 gives a
					// 10 000 ms interval; any other value gives minutes × 60 000 ms. For example,
					// Mode 5 gives 300 000 ms.
					long minutes = Long.parseLong(messageInfo.Mode + "");

					long LOC_PERIOD = 1000 * 10; // 10 secs
					if (minutes != 0) {
						LOC_PERIOD = 1000 * 60 * minutes;
					} else {
						LOC_PERIOD = 1000 * 10;
					}

					editor.putLong("SETTING_LOCATION_INTERVAL", LOC_PERIOD);

					break;

				case CODE_50022:
					// Message must be decimal digits for parseInt. For example, "2" stores 2.
					editor.putInt("SETTING_LOCATION_MEMBER_STATUS", Integer.parseInt(messageInfo.Message));

					break;

				case CODE_50017: {

					// Uses the same interval rule as CODE_50021, but takes the minutes from
					// Message. For example, "0" gives 10 000 ms and "3" gives 180 000 ms. The
					// enable flag is left unchanged.
					long minutesPeriod = Long.parseLong(messageInfo.Message);
					long LOC_PERIOD_NEW = 1000 * 10; // 10 secs
					if (minutesPeriod != 0) {
						LOC_PERIOD_NEW = 1000 * 60 * minutesPeriod;
					} else {
						LOC_PERIOD_NEW = 1000 * 10;
					}

					editor.putLong("SETTING_LOCATION_INTERVAL", LOC_PERIOD_NEW);

					break;
				}

				case CODE_30001: {

					// Only numbers are concatenated into the SQL. The two ? slots are bound in
					// order: first String.valueOf(AttachName), which becomes the text "null" when
					// AttachName is null (the same text Chatting's constructor maps to
					// EMPTY_TEXT), then Message with each ' replaced by ′. The VALUES list must
					// match the message table's column order and count.
					String sql = "INSERT INTO message " +
							"VALUES (null, " +
							messageInfo.GroupSn + "," +
							" " + Auth.getUsn(context) + "," +
							" " + messageInfo.Usn + "," +
							" " + CODE_30001 + "," +        // MessageType
							" " + CODE_20002 + "," +        // Type
							" '" + "" + "'," +
							" ?," +
							" ?," +
							" " + date + " , " +
							"0, 0 )";
					db.execSQL(sql, new Object[]{
							String.valueOf(messageInfo.AttachName),
							messageInfo.Message.replace("'", "′")});
					db.close();

					// Returning here skips the commit and the location-service restart at the end
					// of the method.
					return;
				}

				case CODE_18001: // group chat message

					int tempType;
					// A message whose Usn equals Auth.getUsn gets type CODE_20001; any other gets
					// CODE_20002. Rows from CODE_30001 above always use CODE_20002.
					if (Auth.getUsn(context) == messageInfo.Usn)
						tempType = CODE_20001;  // own message
					else
						tempType = CODE_20002;  // another member's message

					String sql = "INSERT INTO message " +
							"VALUES (null, " +
							messageInfo.GroupSn + "," +
							" " + Auth.getUsn(context) + "," +
							" " + messageInfo.Usn + "," +
							" " + CODE_18001 + "," +            // MessageType
							" " + tempType + "," +              // Type
							" '" + "" + "'," +
							" ?," +
							" ?," +
							" " + date + " , " +
							"0, 0 )";

					db.execSQL(sql, new Object[]{
							String.valueOf(messageInfo.AttachName),
							messageInfo.Message.replace("'", "′")});
					db.close();

					return;

				case CODE_17001: { // member joined or left the group

					StringBuilder query;
					String notice;

					// Only these two exact marker texts produce a row; any other CODE_17001
					// message is dropped. Both markers insert a CODE_18001 row with type
					// CODE_20002. The bound text is a notice made of messageInfo.Name plus a fixed
					// join or leave suffix, not the marker itself.
					if (messageInfo.Message.equals("|[EXEC_APP_FUNC_GROUP_CONFIRM]|")) {
						query = new StringBuilder();
						query.append("INSERT INTO message ");
						query.append("VALUES (null, ");
						query.append(messageInfo.GroupSn);
						query.append(", ");
						query.append(Auth.getUsn(context));
						query.append(", ");
						query.append(messageInfo.Usn);
						query.append(", ");
						query.append(CODE_18001);        // MessageType
						query.append(", ");
						query.append(CODE_20002);        // Type
						query.append(", ");
						query.append("'");
						query.append("");
						query.append("', ");
						query.append("?");
						query.append(", ");
						query.append("?");
						query.append(", ");
						query.append(date);
						query.append(" , ");
						query.append("0, 0 )");
						notice = messageInfo.Name + "님이 입장";

					} else if (messageInfo.Message.equals("|[EXEC_APP_FUNC_GROUP_OUT]|")) {
						query = new StringBuilder();
						query.append("INSERT INTO message ");
						query.append("VALUES (null, ");
						query.append(messageInfo.GroupSn);
						query.append(", ");
						query.append(Auth.getUsn(context));
						query.append(", ");
						query.append(messageInfo.Usn);
						query.append(", ");
						query.append(CODE_18001);        // MessageType
						query.append(", ");
						query.append(CODE_20002);        // Type
						query.append(", ");
						query.append("'");
						query.append("");
						query.append("', ");
						query.append("?");
						query.append(",");
						query.append("?");
						query.append(", ");
						query.append(date);
						query.append(" , ");
						query.append("0, 0 )");
						notice = messageInfo.Name + "님이 퇴장";

					} else {
						db.close();
						return;
					}
					// A single execSQL call serves both branches, since query and notice are
					// always assigned before this point.
					db.execSQL(query.toString(), new Object[]{
							String.valueOf(messageInfo.AttachName),
							notice});
					db.close();
					return;
				}

				// Unknown message types are ignored and no preferences are touched.
				default:
					db.close();
					return;
			}

			// The edits are committed before restartLocationService runs, so the new settings are
			// already saved when it is called.
			db.close();
			editor.commit();

			CommonUtil.restartLocationService(context);
		}
	}

	static void setPartnerRegId(Context context, String regId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("PARTNER_GCM_REG_ID", regId);
		editor.commit();
	}

	static void setPartnerGcmEnabled(Context context, boolean enable) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("PARTNER_GCM_ENABLE", enable);
		editor.commit();
	}

	/**
	 * Makes up to 5 attempts with no delay between them, calling d.a(context, true) before each
	 * ApiComm.regGcmRegId. On the first success it saves regId as the partner id, calls Auth.login
	 * with "UPDATE" and returns true. After five failures it returns false and saves nothing.
	 * setStartGcmRegister runs it inside an AsyncTask.
	 */
	static boolean registerPartnerGcm(Context context, String regId, int usn) {
		final int MAX_ATTEMPTS = 5;

		int current = 1;

		while (current <= MAX_ATTEMPTS) {

			d.a(context, true);
			ResultInfo resultInfo = ApiComm.regGcmRegId(context,
					regId, usn);

			if (resultInfo.success) {
				setPartnerRegId(context, regId);
				Auth.login(context, "UPDATE");
				return true;
			}

			current++;
		}
		return false;
	}

	static String getSenderId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		String senderId = prefs.getString("PARTNER_GCM_SENDER_ID", GCM_SENDER_ID);

		return senderId;
	}

	static void setSenderId(Context context, String senderId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("PARTNER_GCM_SENDER_ID", senderId);
		editor.commit();
	}

	/**
	 * Returns false until true is stored. In this file the flag is only ever set to false, in
	 * setStartGcmRegister's catch.
	 */
	static boolean isGcmEnabled(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		boolean enable = prefs.getBoolean("PARTNER_GCM_ENABLE", false);

		return enable;
	}

	/**
	 * Chooses between calling d.b with the sender id and sending an existing id to the server. The
	 * choice depends on the id obtained from d.h, on Auth.getUsn and on d.k. Any exception along
	 * the way stores false for the enable flag.
	 */
	public static void setStartGcmRegister(Context context) {

		try {
			d.a(context);
			d.b(context);
			String regId = d.h(context);

			// A null or empty result falls back to the saved id, which is EMPTY_TEXT when none
			// was saved.
			if (regId == null || regId.equals("")) {
				regId = getPartnerRegId(context);
			}

			// An empty id always leads to d.b with the sender id. A non-empty id is acted on only
			// when Auth.getUsn is above 0. If d.k is true and the id differs from the member's
			// RegId, registration runs in the background. If d.k is false, d.b is called just as
			// for an empty id.
			if (regId.equals(EMPTY_TEXT)) {
				d.b(context, getSenderId(context));

			} else {

				if (Auth.getUsn(context) > 0) {
					if (d.k(context)) {
						MemberInfo memberInfo = Auth.getMemberInfo(context);
						if (!regId.equals(memberInfo.RegId)) {
							// regId is reassigned above, so it is not effectively final and the
							// anonymous AsyncTask cannot capture it. This copy can be captured.
							String partnerRegId = regId;
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									registerPartnerGcm(context, partnerRegId, Auth.getUsn(context));
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {

								}
							}.execute(null, null, null);
						}
					} else {
						d.b(context, getSenderId(context));
					}
				}
			}

		} catch (Exception e) {
			setPartnerGcmEnabled(context, false);
		}
	}
}
