/*
 * Wraps Android BLE scanning so that it picks out iBeacon advertisements with an accepted UUID,
 * stores each new major/minor pair through StoreManager, and gives the caller an encrypted string
 * built from all stored pairs. Callers run init first, which checks BLE support, fine location
 * permission, BLUETOOTH_SCAN permission on API 31 and above, and whether Bluetooth is enabled, and
 * only then keeps the listener. Then come startScan and stopScan, which repeat those checks and
 * flip isScanning. On API 21 and above, scanning goes through mScanCallback, and older devices use
 * mLeScanCallback. Both callbacks share the same beacon handling, the mHandler silence timer and
 * the StoreManager state.
 */
package com.dorletec.kbap

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat

import com.dorletec.kbap.data.ScanData
import com.dorletec.kbap.encrypt.BeaconHelper
import com.dorletec.kbap.status.InitStatus
import com.dorletec.kbap.status.KBAPStatus
import com.dorletec.kbap.status.ScanStartStatus
import com.dorletec.kbap.status.ScanStatus
import com.dorletec.kbap.status.ScanStopStatus

/**
 * Android BLE Broadcast Library.
 *
 * @param[mContext]: Application Context
 */
class KBAPManager(private val mContext: Context) {

    /** Logger */
    val TAG = "KBAPManager"

    /**
     * 스캔후 비컨 수신 실패시 콜백 실행 시간(millisecond)
     */
    val DEFAULT_RECEIVE_TIME : Long = 30000L
    /**
     * 비컨 릴레이간 최대 시간(millisecond)
     */
    val DEFAULT_RETRY_TIME : Long = 3600000L
    /**
     * BLE 스캔 콜백
     * (API 21 이상)
     */
    private val mScanCallback = object: ScanCallback() {

        /**
         * 비컨 수신시 콜백
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Permissions are checked again on every result because they can be revoked during a
            // scan. A missing grant is reported and the advertisement is dropped, but the scan
            // keeps running.
            super.onScanResult(callbackType, result)
            if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mCallbackListener?.onScanFailed(ScanStatus.SCAN_FAILED_NOT_GRANTED_PERMISSION_LOCATION)
                return
            }
            if(Build.VERSION.SDK_INT >= 31) {
                if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    mCallbackListener?.onScanFailed(ScanStatus.SCAN_FAILED_NOT_GRANTED_PERMISSION_BLE_SCAN)
                    return
                }
            }
            if((result.scanRecord!!.bytes) != null) {
                // Records shorter than 31 bytes are skipped without any callback, and they do not
                // reset the silence timer.
                if(result.scanRecord!!.bytes.size >= 31) {
                    val scanRecordBytes = result.scanRecord!!.bytes
                    // The end index of copyOfRange is exclusive, so bytes 0–8 are the 9-byte
                    // prefix passed to isIBeacon, 9–24 the 16-byte UUID, 25–26 the major and 27–28
                    // the minor. Each part becomes hex text before BeaconHelper compares it.
                    val ibeaconMarker = scanRecordBytes.copyOfRange(0, 9)
                    val uuidBytes = scanRecordBytes.copyOfRange(9, 25)
                    val majorId = scanRecordBytes.copyOfRange(25, 27)
                    val minorId = scanRecordBytes.copyOfRange(27, 29)
                    if(mBeaconHelper.isIBeacon(StringUtil.bytesToHexString(ibeaconMarker))) {
                        if(mBeaconHelper.checkUUID(StringUtil.bytesToHexString(uuidBytes))) {
                            // A matching beacon arrived: the silence timeout counts from now.
                            mHandler.removeCallbacks(mReceiveTimeOut)
                            mHandler.postDelayed(mReceiveTimeOut, DEFAULT_RECEIVE_TIME)
                            // A true result from checkReceiveTimeOut is reported as a failure, yet
                            // handling of this beacon still carries on below.
                            if(mStoreManager.checkReceiveTimeOut(DEFAULT_RECEIVE_TIME)) {
                                mCallbackListener?.onScanFailed(ScanStatus.SCAN_FAILED_NOT_RECEIVED_BLE_INFO)
                            }
                            // When checkTimeOut reports that defaultScanRetryTime has passed
                            // (3,600,000 ms, one hour, by default), stored device info is cleared.
                            // This happens before the duplicate check, so that check sees the
                            // state after the clear.
                            if(mStoreManager.checkTimeOut(defaultScanRetryTime)) {
                                mStoreManager.clearDeviceInfowithTimeOut(defaultScanRetryTime)
                            }
                            // A pair that is already stored ends handling here, so it triggers no
                            // onScanSuccess while it stays stored.
                            if(mStoreManager.hasBleInfo(majorId, minorId)) return
                            KBAPLog.e(TAG, "scanRecordBytes : ${StringUtil.bytesToHexString(scanRecordBytes)}")
                            // The new pair is stored first, so the list read back from
                            // getDeviceInfo already contains it.
                            mStoreManager.setBleInfo(majorId, minorId)
                            mStoreManager.getDeviceInfo()?.let {
                                // infoData joins every stored pair's majorId and minorId in
                                // getBleList order and then appends BeaconHelper's padding, and
                                // the whole string is encrypted. If getDeviceInfo returns null, no
                                // callback is sent.
                                var infoData = ""
                                it.getBleList().forEach {ble ->
                                    KBAPLog.e(TAG, "majorId : ${ble.majorId}, minorId : ${ble.minorId}")
                                    infoData += "${ble.majorId}${ble.minorId}"
                                }
                                infoData += mBeaconHelper.getPadding()
                                KBAPLog.e(TAG, "infoData : $infoData")
                                val scanData = ScanData()
                                scanData.data = mBeaconHelper.getEncryptedData(infoData)
                                KBAPLog.e(TAG, "encodedData : ${scanData.data}")
                                mCallbackListener?.onScanSuccess(scanData)
                            }
                        }
                    }
                }
            }
        }

        // Only logs the batch size through KBAPLog, whose methods are empty, so batched results
        // produce no callback.
        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            super.onBatchScanResults(results)
            KBAPLog.e(TAG, "onBatchScanResults size : ${results.size}")
        }

        /**
         * 스캔 실패시 콜백 (내부 에러)
         */
        override fun onScanFailed(errorCode: Int) {
            // Every platform error code maps to SCAN_FAILED_INTERNAL_ERROR. isScanning stays true,
            // so stopScan must succeed before startScan can start again.
            super.onScanFailed(errorCode)
            KBAPLog.w(TAG,"onScanFailed$errorCode")
            mCallbackListener?.onScanFailed(ScanStatus.SCAN_FAILED_INTERNAL_ERROR)
        }
    }

    /**
     * BLE 스캔 콜백
     * (API 21 미만)
     */
    private val mLeScanCallback = BluetoothAdapter.LeScanCallback {
        // Only startLeScan below API 21 registers this callback, so it has no BLUETOOTH_SCAN
        // check. The bluetoothDevice and rssi arguments are unused.
        bluetoothDevice: BluetoothDevice?,
        rssi: Int,
        scanRecordBytes: ByteArray? ->

        if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mCallbackListener?.onScanFailed(ScanStatus.SCAN_FAILED_NOT_GRANTED_PERMISSION_LOCATION)
            return@LeScanCallback
        }

        if(scanRecordBytes == null) return@LeScanCallback

        // Uses the same byte slices, UUID check, timer restart, expiry clear and duplicate rule as
        // onScanResult.
        val ibeaconMarker = scanRecordBytes.copyOfRange(0, 9)
        val uuidBytes = scanRecordBytes.copyOfRange(9, 25)
        val majorId = scanRecordBytes.copyOfRange(25, 27)
        val minorId = scanRecordBytes.copyOfRange(27, 29)
        if(mBeaconHelper.isIBeacon(StringUtil.bytesToHexString(ibeaconMarker))) {
            if(mBeaconHelper.checkUUID(StringUtil.bytesToHexString(uuidBytes))) {
                mHandler.removeCallbacks(mReceiveTimeOut)
                mHandler.postDelayed(mReceiveTimeOut, DEFAULT_RECEIVE_TIME)

                if(mStoreManager.checkReceiveTimeOut(DEFAULT_RECEIVE_TIME)) {
                    mCallbackListener?.onScanFailed(ScanStatus.SCAN_FAILED_NOT_RECEIVED_BLE_INFO)
                }

                if(mStoreManager.checkTimeOut(defaultScanRetryTime)) {
                    mStoreManager.clearDeviceInfowithTimeOut(defaultScanRetryTime)
                }
                // Follows the same duplicate rule as the API 21 path, written as a negated check
                // instead of an early return.
                if(!mStoreManager.hasBleInfo(majorId, minorId)) {
                    mStoreManager.setBleInfo(majorId, minorId)
                    mStoreManager.getDeviceInfo()?.let {
                        var infoData = ""
                        it.getBleList().forEach {ble ->
                            infoData += "${ble.majorId}${ble.minorId}"
                        }
                        infoData += mBeaconHelper.getPadding()
                        val scanData = ScanData()
                        scanData.data = mBeaconHelper.getEncryptedData(infoData)
                        mCallbackListener?.onScanSuccess(scanData)
                    }
                }
            }
        }
    }

    /**
     * Reports that no matching beacon arrived for DEFAULT_RECEIVE_TIME after the scan started or
     * after the last one, giving up the devices left incomplete. Armed while scanning.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Runs on the main looper and ignores the result of checkReceiveTimeOut, then always reports
     * the failure. It does not post itself again, so it fires once per silent period until a
     * matching beacon or startScan arms it again.
     */
    private val mReceiveTimeOut = Runnable {
        mStoreManager.checkReceiveTimeOut(DEFAULT_RECEIVE_TIME)
        mCallbackListener?.onScanFailed(ScanStatus.SCAN_FAILED_NOT_RECEIVED_BLE_INFO)
    }

    /**
     * 스캔 콜백 리스너
     */
    var mCallbackListener: KBAPCallbackListener? = null

    /**
     * 비콘 식별
     */
    val mBeaconHelper: BeaconHelper by lazy { BeaconHelper() }

    /**
     * Bluetooth Manager
     */
    val mManager: BluetoothManager by lazy { mContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager }

    /**
     * Bluetooth Adapter
     */
    val mAdapter : BluetoothAdapter by lazy { mManager.adapter }

    /**
     * Bluetooth LE Scanner
     */
    val mScanner : BluetoothLeScanner by lazy { mAdapter.bluetoothLeScanner }

    /**
     * Guards startScan and stopScan against starting or stopping twice. It is set before the
     * platform scan starts and cleared only after a successful stop.
     */
    private var isScanning : Boolean = false

    /**
     * 스캔 설정
     */
    val mScanSettings: ScanSettings by lazy {
        // Uses low-power mode, and startScan passes an empty filter list, so every advertisement
        // reaches the callback and the filtering happens in code.
        ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
            .build()
    }

    /**
     * Holds the stored major/minor pairs and the timing checks that both scan callbacks consult.
     */
    val mStoreManager: StoreManager by lazy {
        StoreManager(mContext)
    }

    /**
     * 스캔 상태 정보
     */
    private var mStatus : KBAPStatus = KBAPStatus.STATUS_STOP

    /**
     * 상태 정보 리턴
     */
    fun getState() : KBAPStatus {
        // STATUS_RUNNING is set only at the end of a successful startScan, so a failed start
        // leaves the previous state unchanged.
        return mStatus
    }

    /**
     * Each startScan(retryTime) call replaces this value. The no-argument startScan passes this
     * field back, so it reuses the last retry time rather than resetting to DEFAULT_RETRY_TIME.
     */
    private var defaultScanRetryTime : Long = DEFAULT_RETRY_TIME

    /**
     * BLE 블루투스 간편 광고 SDK Initialize 하는 API
     * @param[listener] : SDK Initialize Parameter (KBAPCallbackListener)
     * @return [InitStatus] : SDK Initialize 결과 Return
     */
    fun init(listener: KBAPCallbackListener) : InitStatus {

        // Checks run in a fixed order and the first failure is returned: BLE feature, fine
        // location, BLUETOOTH_SCAN on API 31 and above, then adapter enabled.
        if(!mContext.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return InitStatus.INITIALIZE_FAILED_BLE_NOT_SUPPORT
        }
        if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return InitStatus.INITIALIZE_FAILED_NOT_GRANTED_PERMISSION_LOCATION
        }
        if(Build.VERSION.SDK_INT >= 31) {
            if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                return InitStatus.INITIALIZE_FAILED_NOT_GRANTED_PERMISSION_SCAN
            }
        }
        if(!mAdapter.isEnabled) {
            return InitStatus.INITIALIZE_FAILED_BLUETOOTH_DISABLED
        }
        // The listener is kept only when every check passes, so a failed init leaves any earlier
        // listener in place.
        mCallbackListener = listener
        return InitStatus.INITIALIZE_SUCCESS
    }

    /**
     * BLE 블루투스 간편 광고 스캔 시작을 시작하는 API (디폴트)
     * @return[ScanStartStatus] : 스캔 시작 실패과 성공시 나누어 각각의 상태값 리턴 결과 (디폴트)
     */
    fun startScan() : ScanStartStatus {
        return startScan(defaultScanRetryTime)
    }

    /**
     * BLE 블루투스 간편 광고 스캔 시작을 시작하는 API (디폴트)
     * @param[retryTime]: 비콘 정보 재발송때까지 걸리는 시간
     * @return[ScanStartStatus] : 스캔 시작 실패과 성공시 나누어 각각의 상태값 리턴 결과 (디폴트)
     */
    fun startScan(retryTime: Long) : ScanStartStatus {
        if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return ScanStartStatus.SCAN_START_FAILED_NOT_GRANTED_PERMISSION_LOCATION
        }
        if(Build.VERSION.SDK_INT >= 31) {
            if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                return ScanStartStatus.SCAN_START_FAILED_NOT_GRANTED_PERMISSION_SCAN
            }
        }
        if(!mAdapter.isEnabled) {
            return ScanStartStatus.SCAN_START_FAILED_BLUETOOTH_DISABLED
        }
        // This comes after the permission and Bluetooth checks, so a running scan with a revoked
        // permission returns the permission status rather than ALREADY_RUNNING.
        if(isScanning) {
            return ScanStartStatus.SCAN_START_FAILED_ALREADY_RUNNING
        }
        // The value is stored before scanning so both callbacks compare against it, and no range
        // check is made on it.
        defaultScanRetryTime = retryTime
        isScanning = true
        if(Build.VERSION.SDK_INT >= 21) {
            val filters = ArrayList<ScanFilter>()
            mScanner.startScan(filters, mScanSettings, mScanCallback)
        } else {
            mAdapter.startLeScan (mLeScanCallback)
        }
        // Arms the silence timer, so SCAN_FAILED_NOT_RECEIVED_BLE_INFO arrives after 30,000 ms if
        // no matching beacon shows up.
        mHandler.postDelayed(mReceiveTimeOut, DEFAULT_RECEIVE_TIME)
        mStatus = KBAPStatus.STATUS_RUNNING
        return ScanStartStatus.SCAN_START_SUCCESS
    }

    /**
     * BLE 블루투스 간편 광고 스캔 정지을 시작하는 API (디폴트)
     * @return[ScanStopStatus] : 스캔 종료 실패과 성공시 나누어 각각의 상태값 리턴 결과 (디폴트)
     */
    fun stopScan(): ScanStopStatus {
        // Status becomes STATUS_STOP before any check, so getState reports STOP even when this
        // call then returns a failure status.
        mStatus = KBAPStatus.STATUS_STOP

        if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return ScanStopStatus.SCAN_STOP_FAILED_NOT_GRANTED_PERMISSION_LOCATION
        }
        if(Build.VERSION.SDK_INT >= 31) {
            if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                return ScanStopStatus.SCAN_STOP_FAILED_NOT_GRANTED_PERMISSION_SCAN
            }
        }
        if(!mAdapter.isEnabled) {
            return ScanStopStatus.SCAN_STOP_FAILED_BLUETOOTH_DISABLED
        }
        if(!isScanning) {
            return ScanStopStatus.SCAN_STOP_FAILED_ALREADY_STOPPED
        }
        // Stops with the same callback object that startScan registered for this API level.
        if(Build.VERSION.SDK_INT >= 21) {
            mScanner.stopScan(mScanCallback)
        } else {
            mAdapter.stopLeScan(mLeScanCallback)
        }
        isScanning = false
        // The timer is cancelled only after a successful stop. Every earlier failure return leaves
        // it posted, so it can still report a failure.
        mHandler.removeCallbacks(mReceiveTimeOut)
        return ScanStopStatus.SCAN_STOP_SUCCESS
    }
}
