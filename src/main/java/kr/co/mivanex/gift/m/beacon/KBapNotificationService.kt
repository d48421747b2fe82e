/*
 * Runs a Bluetooth beacon scan through KBAPManager inside a foreground Service, reports each
 * detected beacon to a server and may show a coupon popup. start() launches the service with
 * ACTION_START; onStartCommand then initialises and starts the scan, arms a 30-minute alarm
 * broadcast to KBapBroadcastReceiver and calls startForeground. Scan results arrive in
 * mCallbackListener: onScanSuccess posts the beacon data, broadcasts it and, when more than a day
 * has passed since the stored closeToday time, fetches coupon data whose handler opens
 * BlePopupActivity. Two scan failure statuses open KBapPermissionCheckActivity. The companion's
 * isRunning flag and instance are shared by every caller, and stop() and doBTStopScan clear the
 * flag, cancel the alarm and leave the foreground.
 */
package kr.co.mivanex.gift.m.beacon

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.IBinder
import android.os.StrictMode
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.dorletec.kbap.KBAPCallbackListener
import com.dorletec.kbap.KBAPManager
import com.dorletec.kbap.data.ScanData
import com.dorletec.kbap.status.InitStatus
import com.dorletec.kbap.status.ScanStartStatus
import com.dorletec.kbap.status.ScanStatus
import com.dorletec.kbap.status.ScanStopStatus

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar

import kr.co.mivanex.gift.m.BlePopupActivity
import kr.co.mivanex.gift.m.MainApplication
import kr.co.mivanex.gift.m.manager.GPPreferenceManager
import kr.co.mivanex.gift.m.utils.PackageUtil
import kr.co.mivanex.gift.m.utils.PreferenceUtil

import org.json.JSONException
import org.json.JSONObject

class KBapNotificationService : Service {
    /**
     * Defaults to the application context. kbapManager and preference below are built from this
     * value during property initialisation, which runs before the secondary constructor's body
     * replaces it, so they keep the application context even when another context is passed.
     */
    var context: Context = MainApplication.getApplication()
    /**
     * Passed to kbapManager.startScan in doBTScanInitAndStartScan.
     */
    var RETRY_TIME_PERIOD = 5000L
    private var notificationCount = 0
    var kbapManager = KBAPManager(context)
    var preference = PreferenceUtil.getInstance(context)
    private val FILE_NAME = "LOTTE_GRS_APP_PREF"


    /**
     * Registered with kbapManager by init() in doBTScanInitAndStartScan. Only the two permission
     * statuses in onScanFailed lead anywhere, to the permission screen in the Running phase. Every
     * other status is only logged.
     */
    var mCallbackListener: KBAPCallbackListener = object : KBAPCallbackListener {
        override fun onScanFailed(status: ScanStatus) {
            Log.e(TAG, "scanStatus : $status")

            when (status) {
                ScanStatus.SCAN_FAILED_ALREADY_STARTED -> {
                }
                ScanStatus.SCAN_FAILED_APPLICATION_REGISTRATIOM_FAILED -> {
                }
                ScanStatus.SCAN_FAILED_FEATURE_UNSUPPORTED -> {

                }
                ScanStatus.SCAN_FAILED_NOT_GRANTED_PERMISSION_LOCATION -> {
                    openPermissionCheck(Constants.BLEStatus.Running, Constants.INTENT_BLE_SCAN_STATUS, status)
                }

                ScanStatus.SCAN_FAILED_NOT_GRANTED_PERMISSION_BLE_SCAN -> {
                    openPermissionCheck(Constants.BLEStatus.Running, Constants.INTENT_BLE_SCAN_STATUS, status)
                }

                ScanStatus.SCAN_FAILED_INTERNAL_ERROR -> {

                }

                ScanStatus.SCAN_FAILED_NOT_RECEIVED_BLE_INFO -> {

                }

                ScanStatus.SCAN_FAILED_UNKNOWN -> {

                }
            }


        }

        // Each successful scan first checks the user toggle and the background flag, then posts
        // the beacon data, and then branches on the adapter state. While the adapter is on, it
        // broadcasts and may fetch a coupon. When it is off, it shuts the service down.
        override fun onScanSuccess(data: ScanData) {
            Log.e(TAG, "onScanSuccess : encryptedData : " + data.data + '"')
            val pushGno = preference.getString("pushGno", "")
            Log.d("grs encryptedData pushGno", pushGno)


            val isUserBleSetting = preference.getBooleanForDefault("user_bluetooth_toggle", true)
            Log.d("grs onScanSuccess", "onScanSuccess isUserBleSetting:$isUserBleSetting")

            val isAppBackground = preference.getBooleanForDefault("is_app_background", false)
            Log.d("grs onScanSuccess", "isAppBackground:$isAppBackground")
            // The defaults are toggle on and foreground. Either a backgrounded app or a user who
            // turned the toggle off stops the scan and the service through doBTStopScan, and
            // nothing is sent to the server.
            if (isAppBackground || !isUserBleSetting) {
                Log.d("grs onScanSuccess", "isAppBackground return" + System.currentTimeMillis())
                doBTStopScan()
                return
            }
            // The beacon data is posted before the adapter check, so it is also sent on the path
            // that shuts the service down.
            callInsertBeaconNo(data.data)
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {

                Log.d(TAG, "Backgournd push noti ble enabled")

                notificationCount++
                Log.d(TAG, "Backgournd push noti")

                // Hands the raw scan payload to any receiver registered for INTENT_BLE_INFO_SEND.
                val intent = Intent(Constants.INTENT_BLE_INFO_SEND)
                intent.putExtra(Constants.INTENT_BLE_INFO_SEND_PARAM, data.data)
                context.sendBroadcast(intent)


                val currentTime = System.currentTimeMillis()
                Log.d("grs ble time", "" + currentTime)


                // 초 단위 경과 시간, 저장값이 없으면 하루를 넘긴 것으로 본다
                val closeToday = preference.getString("closeToday", "")
                // closeToday holds epoch milliseconds as a string. Example: a stored 1000000 and a
                // current time of 87401000 give (87401000 - 1000000) / 1000 = 86401 seconds, just
                // over the one-day threshold below.
                var timeDifferent: Long
                if (closeToday == null || closeToday.equals("")) {
                    timeDifferent = 86401
                } else {
                    timeDifferent = ((currentTime - (closeToday.toLong())) / 1000)
                    Log.d("grs ble calcTime", "" + timeDifferent)
                }

                // Read again after the post and broadcast have been queued. The coupon fetch runs
                // only while the flag is still false.
                val isAppBackground = preference.getBooleanForDefault("is_app_background", false)
                if (!isAppBackground) {
                    Log.d(TAG, "Backgournd push noti canForegroundService")

                    // 86400 is the number of seconds in a day, so the coupon request goes out only
                    // when more than a full day has elapsed since closeToday. With an empty stored
                    // value, the 86401 above always passes.
                    if (timeDifferent > 86400L) {
                        getBeaconCouponInfo()
                    }
                }


            }

            //직접 클래스에서 중지시킨다.
            else {
                // The adapter is off. Inside stop(), an exception skips the rest of its steps, so
                // the alarm cancel, the foreground exit, stopSelf and the notification cancel are
                // repeated here outside that try.
                Log.d(TAG, "Backgournd push noti ble disenabled stop ble")
                stop()// 30분 체크 alarm 중지 및 포그라운드 서비스 중지
                stopAlarmManagerFor30Minute()
                Log.d(TAG, "stop()... stopAlarmManagerFor30Minute ")
                stopForeground(true);
                Log.d(TAG, "stop()... stopForeground ")
                stopSelf();
                Log.d(TAG, "stopSelf()... stopForeground ")

                val notificationManager: NotificationManager =
                    context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(NOTIFICATION_ID)
                NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
            }


        }

    }

    /**
     * On Android 9 and later, this returns false when the user has restricted the app's background
     * activity. Below that level it always returns true. start() does nothing when this is false.
     */
    fun canForegroundService(): Boolean {
        Log.d(TAG, "canForegroundService: canForegroundService")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val activityManager = context
                .getSystemService(ACTIVITY_SERVICE) as ActivityManager
            Log.d(TAG, "isBackgroundRestricted: ${activityManager.isBackgroundRestricted}")
            return !activityManager.isBackgroundRestricted
        }
        return true
    }


    /**
     * Only context is replaced here, since kbapManager and preference were already built by the
     * no-argument constructor this delegates to.
     */
    constructor(context: Context) : this() {
        this.context = context
    }

    /**
     * Used by the system when it creates the service, and by getInstance().
     */
    constructor() : super()

    companion object {

        @JvmField
        var TAG = "grs beacon"

        @JvmField
        var instance: KBapNotificationService? = null

        @JvmStatic
        fun getInstance(): KBapNotificationService {


            // The running service once one has started; before that, an instance built with the
            // no-argument constructor, which the system never attaches: it works through the
            // application context only.
            if (instance == null) {
                instance = KBapNotificationService()
            }
            return instance!!
        }

        // 서비스 상태에 대한 Flag 변수
        @JvmField
        var isRunning = false

        // State Action
        @JvmField
        var ACTION_START = "ACTION_START"

        @JvmField
        var ACTION_STOP = "ACTION_STOP"


        // Notification ID
        @JvmField
        var NOTIFICATION_ID = 999999

        @JvmStatic
        fun getTAG(): String {
            return TAG
        }

        @JvmStatic
        fun isRunning(): Boolean {
            return isRunning
        }

        @JvmStatic
        fun setRunning(run: Boolean) {
            isRunning = run
        }

    }

    /**
     * isRunning is set before the start call, so a second start() while the flag is true does
     * nothing. On Android 8 and later, startForegroundService obliges the service to call
     * startForeground soon after, which the ACTION_START branch of onStartCommand does.
     */
    fun start() {
        Log.d(TAG, "start()!!")
        try {
            if (canForegroundService()) {
                if (!isRunning) {
                    isRunning = true
                    val serviceIntent = Intent(context, KBapNotificationService::class.java)
                    serviceIntent.action = ACTION_START
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceIntent)
                    } else {
                        context.startService(serviceIntent)
                    }
                }
            }
        } catch (e: Exception) {
            // Refused by the system (e.g. a foreground start from the background): not running.
            isRunning = false
            Log.d("grs beacon start", "start() error")
        }

    }

    /**
     * Clearing the flag first lets a later start() launch the service again. Any exception inside
     * the try is logged and swallowed, and it skips the remaining steps after the one that threw.
     */
    fun stop() {
        Log.d(TAG, "stop()!!")
        Log.d(TAG, "stop()!! isRunning:$isRunning")
        if (isRunning) {
            isRunning = false
        }
        Log.d(TAG, "stop()!! NotificationManager")
        try {
            stopAlarmManagerFor30Minute()
            Log.d(TAG, "stop()... stopAlarmManagerFor30Minute ")
            stopForeground(true);
            Log.d(TAG, "stop()... stopForeground ")
            stopSelf();
            Log.d(TAG, "stopSelf()... stopForeground ")

            val notificationManager: NotificationManager =
                context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(NOTIFICATION_ID)
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
        } catch (E: Exception) {
            Log.d("grs ble stop", "ble stop")
        }
    }

    /**
     * Binding is not supported. The service is used only through start requests.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy!!")
        super.onDestroy()
    }

    //강제 재기동
    fun restartService() {
        // Schedules a broadcast with KBapBroadcastReceiver.ACTION_RESTART three seconds from now.
        // FLAG_CANCEL_CURRENT drops any pending intent with the same request code 0 and action, so
        // repeated calls leave one alarm.
        Log.d(TAG, "restartService!!")
        val restartServiceIntent = Intent(context, KBapBroadcastReceiver::class.java)
        restartServiceIntent.action = KBapBroadcastReceiver.ACTION_RESTART

        // FLAG_IMMUTABLE exists from Android 6 (API 23). Older versions use the cancel flag alone.
        val flags: Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_CANCEL_CURRENT
            }


        val restartServicePendingIntent = PendingIntent.getBroadcast(context, 0, restartServiceIntent, flags)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        // Example: called at 12:00:00, the alarm fires at 12:00:03. AlarmManager.set with
        // RTC_WAKEUP can wake the device, and from Android 4.4 on the delivery time may be
        // deferred.
        calendar.add(Calendar.SECOND, 3)

        val alarmService = context.getSystemService(ALARM_SERVICE) as AlarmManager
        alarmService.set(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            restartServicePendingIntent
        )

    }

    //시작후 30분뒤에 서비스 중지
    fun doStopServiceAfter30Minutes() {
        // The earlier stop alarm is cancelled first, so each call moves the deadline to 30 minutes
        // from now rather than adding a second alarm. Example: called at 10:00 and again at 10:20,
        // the broadcast fires at 10:50.
        Log.d(TAG, "doStopServiceAfter30Minutes!!")
        stopAlarmManagerFor30Minute()
        val restartServiceIntent = Intent(context, KBapBroadcastReceiver::class.java)
        restartServiceIntent.action = KBapBroadcastReceiver.ACTION_STOP
        val flags: Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        val restartServicePendingIntent = PendingIntent.getBroadcast(context, 0, restartServiceIntent, flags)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.add(Calendar.MINUTE, 30)
        val alarmService = context.getSystemService(ALARM_SERVICE) as AlarmManager
        alarmService.set(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            restartServicePendingIntent
        )
    }

    /**
     * When stopScan does not report success, nothing is restarted. When the new start fails, no
     * new alarm is armed, and any earlier 30-minute alarm stays as it was.
     */
    fun restartBleScan() {

        // Only the scan stops; doBTStopScan would also stop this service.
        if (kbapManager.stopScan() != ScanStopStatus.SCAN_STOP_SUCCESS) return
        if (!doBTScanInitAndStartScan()) return
        doStopServiceAfter30Minutes()
    }

    /**
     * The cancel works because this PendingIntent matches the one armed by
     * doStopServiceAfter30Minutes: same receiver class, action ACTION_STOP and request code 0.
     * PendingIntent matching ignores the flags and extras.
     */
    private fun stopAlarmManagerFor30Minute() {
        val restartServiceIntent = Intent(context, KBapBroadcastReceiver::class.java)
        restartServiceIntent.action = KBapBroadcastReceiver.ACTION_STOP

        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }


        val restartServicePendingIntent = PendingIntent.getBroadcast(context, 0, restartServiceIntent, flags)

        val alarmService = context.getSystemService(ALARM_SERVICE) as AlarmManager
        alarmService.cancel(restartServicePendingIntent)
    }

    /**
     * A null intent is what the system passes when it recreates a START_STICKY service after
     * killing it. Such a start counts as ACTION_START unless isRunning is already true. In that
     * case the empty action matches no branch and the method just returns START_STICKY.
     */
    override fun onStartCommand(intentParam: Intent?, flags: Int, startId: Int): Int {
        // getInstance() hands out this running service from now on.
        instance = this
        var intentParam = intentParam
        if (intentParam == null) {
            intentParam = Intent()
            if (isRunning) {
                intentParam.action = ""
            } else {
                intentParam.action = ACTION_START
                isRunning = true
            }
            Log.d(TAG, "onStartCommand()... intent: null, isRunning: " + isRunning)
        } else {
            Log.d(
                TAG,
                "onStartCommand()... action: " + intentParam.action + ", isRunning: " + isRunning
            )
        }
        // A non-null intent must carry an action, since the when below unwraps it with !!.
        var action = intentParam.action
        Log.d(TAG, "onStartCommand()... getAction $action")

        when (action!!) {
            ACTION_START -> {
                // The scan result is not checked, so the 30-minute alarm is armed and
                // startForeground runs even when init or startScan failed and opened the
                // permission screen.
                doBTScanInitAndStartScan()
                doStopServiceAfter30Minutes()

                try {

                    // Calling startForeground here is what satisfies the startForegroundService
                    // call made in start(). The notification with the same id is then cancelled
                    // through both managers. Any exception, including from building the
                    // notification, is only logged.
                    val notification: Notification = KBapNotificationServiceUtil.getInstance().setForegroundService()
                    startForeground(NOTIFICATION_ID, notification)
                    val notificationManager: NotificationManager =
                        getApplicationContext().getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(NOTIFICATION_ID)
                    NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
                } catch (e: Exception) {
                    Log.d("grs kbap notification onStartCommand", "e:" + e.toString())
                }


            }
            ACTION_STOP -> {

                // Runs when the scan stopped. The stop() inside doBTStopScan has already cancelled
                // the alarm, left the foreground and called stopSelf.
                if (doBTStopScan()) {

                    Log.d(TAG, "onStartCommand()... doBTStopScan " + doBTStopScan())

                    stopAlarmManagerFor30Minute()
                    Log.d(TAG, "onStartCommand()... stopAlarmManagerFor30Minute ")
                    stopForeground(true);
                    Log.d(TAG, "onStartCommand()... stopForeground ")
                    stopSelf();
                    Log.d(TAG, "onStartCommand()... stopSelf ")
                }

                Log.d(TAG, "onStartCommand()... START_NOT_STICKY :2")


                // START_NOT_STICKY keeps the system from recreating the service after a stop.
                // Every other action falls through to START_STICKY below, which leads to the
                // null-intent path above after a kill.
                return Service.START_NOT_STICKY;


            }
        }
        return Service.START_STICKY;
    }

    /**
     * Posts one beacon reading as JSON with the fields indata, gno and uuid to the push-beacon
     * URL, and returns the response body. A null result means an I/O or JSON error. onPostExecute
     * only logs the result_message when result_code is "0000".
     */
    private inner class PushBeaconNoUrlAsync(
        private val mContext: Context?,
        private val mPutBeaconUrl: String,
        private val mScanData: String
    ) :
        AsyncTask<String, Any, String?>() {
        init {
            Log.d(
                "grs encryptedData",
                "mPutBeaconUrl : $mPutBeaconUrl scanData : $mScanData"
            )
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg strings: String): String? {
            try {
                StrictMode.setThreadPolicy(
                    StrictMode.ThreadPolicy.Builder().permitAll().build()
                )

                val url = URL(mPutBeaconUrl)
                val conn =
                    FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8")
                conn.setRequestProperty("Accept", "*/*")
                conn.setRequestProperty("Connection", "Keep-Alive")
                conn.doOutput = true


                val params = JSONObject()
                params.put("indata", mScanData)
                // gno comes from the pushGno preference and is an empty string when none is
                // stored.
                params.put("gno", preference.getString("pushGno", ""))
                params.put("uuid", PackageUtil.getUUID(mContext).toString())
                Log.d("grs encryptedData", "json:" + params.toString())

                val output = conn.outputStream
                // Kotlin's toByteArray() encodes as UTF-8, which matches the charset declared in
                // Content-Type.
                output.write(params.toString().toByteArray())
                output.close()

                // For an HTTP error status, HttpURLConnection throws an IOException when the input
                // stream is read. That exception is caught below, and the task returns null.
                val reader = BufferedReader(InputStreamReader(conn.inputStream))
                val response = StringBuffer()
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    response.append(line)
                }

                reader.close()
                Log.d("grs encryptedData", "aync : $response")
                return response.toString()
            } catch (e: IOException) {
                Log.d("grs mPutBeaconUrl", e.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }

        override fun onProgressUpdate(vararg values: Any) {
            super.onProgressUpdate(*values)
        }

        /**
         * Runs on the main thread after doInBackground. A null result, or a body that is not JSON
         * with result_code, ends here without effect beyond a log or stack trace.
         */
        override fun onPostExecute(result: String?) {
            Log.d("grs MainApplication", "result : $result")
            if (result == null) {
                return
            }
            try {
                val response = JSONObject(result.toString())
                Log.d("grs mPutBeaconUrl", response.toString())

                val resultCode = response.getString("result_code")
                if (resultCode.equals("0000")) {
                    val resultMessage = response.getString("result_message")
                    Log.d("grs result_message", resultMessage)
                    Log.d("grs result_code", resultCode)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }


    }




    /**
     * Used by onScanSuccess and by the ACTION_STOP branch. The notification is cancelled again
     * after stop(), outside its try, so this cancel runs even when stop() bailed out early.
     */
    fun doBTStopScan(): Boolean {
        val scanStopStatus = kbapManager.stopScan()
        Log.e(TAG, "scanStopStatus : $scanStopStatus")

        Log.e(TAG, "scanStopStatus : stop()")
        stop()
        val notificationManager: NotificationManager =
            context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)

        // True only when the scan stopped; stop() runs either way.
        return scanStopStatus == ScanStopStatus.SCAN_STOP_SUCCESS
    }

    /**
     * init registers mCallbackListener, and then startScan runs with RETRY_TIME_PERIOD. The method
     * returns true only when startScan reports a status other than its three listed failures.
     * Example: init returning INITIALIZE_FAILED_BLUETOOTH_DISABLED opens the permission screen
     * with phase Init and the status under INTENT_BLE_INIT_STATUS, clears isRunning and returns
     * false.
     */
    private fun doBTScanInitAndStartScan(): Boolean {
        val initStatus = kbapManager.init(mCallbackListener)

        Log.e(TAG, "initStatus : $initStatus")

        if (initStatus == InitStatus.INITIALIZE_FAILED_BLUETOOTH_DISABLED) {
            openPermissionCheck(Constants.BLEStatus.Init, Constants.INTENT_BLE_INIT_STATUS, initStatus)
        } else if (initStatus ==   InitStatus.INITIALIZE_FAILED_NOT_GRANTED_PERMISSION_LOCATION) {
            openPermissionCheck(Constants.BLEStatus.Init, Constants.INTENT_BLE_INIT_STATUS, initStatus)
        } else if (initStatus ==  InitStatus.INITIALIZE_FAILED_NOT_GRANTED_PERMISSION_SCAN) {
            openPermissionCheck(Constants.BLEStatus.Init, Constants.INTENT_BLE_INIT_STATUS, initStatus)
        } else {
            val scanStartStatus = kbapManager.startScan(RETRY_TIME_PERIOD)

            Log.e(TAG, "scanStartStatus : $scanStartStatus")

            if (scanStartStatus == ScanStartStatus.SCAN_START_FAILED_BLUETOOTH_DISABLED) {
                openPermissionCheck(Constants.BLEStatus.Start, Constants.INTENT_BLE_SCAN_START_STATUS, scanStartStatus)
            } else if (scanStartStatus == ScanStartStatus.SCAN_START_FAILED_NOT_GRANTED_PERMISSION_LOCATION) {
                openPermissionCheck(Constants.BLEStatus.Start, Constants.INTENT_BLE_SCAN_START_STATUS, scanStartStatus)
            } else if (scanStartStatus == ScanStartStatus.SCAN_START_FAILED_NOT_GRANTED_PERMISSION_SCAN) {
                openPermissionCheck(Constants.BLEStatus.Start, Constants.INTENT_BLE_SCAN_START_STATUS, scanStartStatus)
            } else {
                return true
            }
        }

        // Reached when init or the scan start fails with one of the three listed statuses, so the
        // permission screen's start can run the service again. Any other init status goes on to
        // startScan.
        isRunning = false

        return false
    }

    /**
     * Opens the permission screen with the phase that failed and that phase's status.
     */
    private fun openPermissionCheck(phase: Constants.BLEStatus, statusKey: String, status: java.io.Serializable) {
        val intent = Intent(context, KBapPermissionCheckActivity::class.java)
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service or
        // application context, not from an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(Constants.INTENT_BLE_STATUS, phase)
        intent.putExtra(statusKey, status)
        context.startActivity(intent)
    }


    /**
     * Builds the URL from the server mode prefix plus the beacon image path resource, and fetches
     * it off the main thread. The popup decision happens in GetCouponImageUrlAsync.onPostExecute.
     */
    fun getBeaconCouponInfo() {
        Log.d("grs ble notiservice beacon", "getBeaconCouponInfo")
        GetCouponImageUrlAsync(
            context,
            GPPreferenceManager.getInstance(context)
                .getServerMode() + context.getString(kr.co.mivanex.gift.m.utils.Constants.Common.BEACON_IMG_URL)
        ).execute()
    }

    /**
     * Sends a GET without caches and returns the body, or null on an I/O error. The result handler
     * parses coupon details and decides whether to open BlePopupActivity.
     */
    private inner class GetCouponImageUrlAsync(
        private val mContext: Context?,
        private val mImageUrl: String
    ) : AsyncTask<String, Any, String?>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg strings: String): String? {
            try {
                StrictMode.setThreadPolicy(
                    StrictMode.ThreadPolicy.Builder().permitAll().build()
                )
                val url = URL(mImageUrl)
                val conn =
                    FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                conn.requestMethod = "GET"
                conn.useCaches = false
                conn.allowUserInteraction = false
                Log.d("grs coupon", mImageUrl)
                val reader = BufferedReader(InputStreamReader(conn.inputStream))
                val response = StringBuffer()
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    response.append(line)
                }

                reader.close()
                Log.d("grs", "response:$response")
                return response.toString()
            } catch (e: IOException) {
                Log.d("grs coupon image", e.toString())
            }
            return null
        }

        override fun onProgressUpdate(vararg values: Any) {
            super.onProgressUpdate(*values)
        }

        protected override fun onPostExecute(result: String?) {
            if (result == null) {
                return
            }
            try {
                Log.d("grs coupon", result.toString())
                Log.d("grs coupon", mImageUrl)

                val response = JSONObject(result.toString())
                Log.d("grs coupon", response.toString())

                // This endpoint uses camel-case keys, resultCode and resultMessage, unlike the
                // result_code keys read by PushBeaconNoUrlAsync. A missing key throws
                // JSONException and ends the handler.
                val resultCode = response.getString("resultCode")
                if (resultCode.equals("0000")) {
                    val resultMessage = response.getString("resultMessage")
                    val data = response.getString("data")
                    Log.d("grs resultCode", resultCode)
                    Log.d("grs resultMessage", resultMessage)
                    Log.d("grs data", data)

                    // "data" is read as a string and parsed again. Because org.json's getString
                    // converts a nested object to its JSON text, this works whether the server
                    // sends an object or a string.
                    val responseData = JSONObject(data.toString())
                    val imgUrlPath = responseData.getString("imgUrlPath")
                    val couponCode = responseData.getString("couponCode")
                    val couponName = responseData.getString("couponName")
                    val couponSalePrice = responseData.getString("couponSalePrice")
                    val couponSettlePrice = responseData.getString("couponSettlePrice")
                    val couponProductPrice = responseData.getString("couponProductPrice")
                    val divcd = responseData.getString("divcd")
                    val brandName = responseData.getString("brandName")

                    Log.d("grs imgUrlPath", imgUrlPath)
                    Log.d("grs couponCode", couponCode)
                    Log.d("grs couponName", couponName)
                    Log.d("grs couponSalePrice", couponSalePrice)
                    Log.d("grs couponSettlePrice", couponSettlePrice)
                    Log.d("grs couponProductPrice", couponProductPrice)
                    Log.d("grs divcd", divcd)
                    Log.d("grs brandName", brandName)


                    // The popup is skipped when the coupon code is already in the stored
                    // couponCode set or when the isCouponMax flag is true.
                    val isMax = preference.getSetList("couponCode").contains(couponCode)
                    val isCouponMax = preference.getBooleanForDefault(
                        "isCouponMax",
                        false
                    )
                    Log.d(
                        "grs coupon isCouponMax",
                        "" + isCouponMax
                    )

                    if (isMax || isCouponMax) {
                        Log.d("grs coupon", "no show popup")
                        return
                    }

                    // SINGLE_TOP with CLEAR_TOP reuses a popup already at the top rather than
                    // stacking a new one. NEW_TASK is needed to start it from outside an activity.
                    val intent = Intent(context, BlePopupActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra("brandName", brandName)
                    intent.putExtra("couponName", couponName)
                    intent.putExtra("couponCode", couponCode)
                    intent.putExtra("imgUrlPath", imgUrlPath)
                    context.startActivity(intent)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The Service's application is passed as the context, and it is null on an instance the system
     * never attached. PushBeaconNoUrlAsync therefore declares mContext as nullable.
     */
    private fun callInsertBeaconNo(scanData: String) {
        Log.d("grs callInsertBeaconNo", "callInsertBeaconNo scanData:$scanData")
        PushBeaconNoUrlAsync(
            application,
            GPPreferenceManager.getInstance(context).getServerMode() +
                    context
                        .getString(kr.co.mivanex.gift.m.utils.Constants.Common.PUSH_BEACON_NO_URL), scanData
        ).execute()
    }

}
