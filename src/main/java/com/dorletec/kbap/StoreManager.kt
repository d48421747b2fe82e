/*
 * Keeps an in-memory list of DeviceInfo entries, one per id that BeaconHelper derives from the
 * major bytes, each filled with readings keyed by hex major and minor strings. setBleInfo feeds
 * readings in, and getDeviceInfo hands out a device once it holds MAX_BLE_SIZE readings. The
 * timeout checks mark stale incomplete devices sent or reset devices that were sent too long ago.
 * Reset entries keep their id, so a later reading with that id refills the same entry.
 */
package com.dorletec.kbap

import android.content.Context
import com.dorletec.kbap.data.BleInfo
import com.dorletec.kbap.data.DeviceInfo
import com.dorletec.kbap.encrypt.BeaconHelper

class StoreManager(var mContext: Context) {
    val TAG: String = StoreManager::class.java.simpleName

    private val mPreferences by lazy { mContext.getSharedPreferences("KBAP_DEVICE_PREFS", Context.MODE_PRIVATE) }
    private val mBeaconHelper by lazy { BeaconHelper() }

    private val deviceList: ArrayList<DeviceInfo> = ArrayList()

    /**
     * Checks every device whose id is non-empty and equals the derived id, and returns true if any
     * stored reading has both the same hex major and the same hex minor; an empty list gives
     * false.
     */
    fun hasBleInfo(majorBytes: ByteArray, minorBytes: ByteArray): Boolean {
        var hasInfo = false
        val id = mBeaconHelper.getId(majorBytes)
        val majorStr = StringUtil.bytesToHexString(majorBytes)
        val minorStr = StringUtil.bytesToHexString(minorBytes)

        if (deviceList.size > 0) {
            for(deviceInfo in deviceList) {
                if(deviceInfo.id.isNotEmpty() && deviceInfo.id == id) {
                    if(deviceInfo.getBleList() != null) {
                        if(deviceInfo.getBleList().size > 0) {
                            for (bleData in deviceInfo.getBleList()) {
                                if (bleData.majorId == majorStr && bleData.minorId == minorStr) {
                                    hasInfo = true
                                }
                            }
                        }
                    }
                }
            }
        }
        return hasInfo
    }

    /**
     * Only the first device with a matching id is updated, and DeviceInfo.setBleInfo either
     * replaces the minor of a reading with the same major or appends the reading.
     */
    fun setBleInfo(majorBytes: ByteArray, minorBytes: ByteArray) {
        val type = mBeaconHelper.getType(majorBytes)
        val id = mBeaconHelper.getId(majorBytes)
        val majorStr = StringUtil.bytesToHexString(majorBytes)
        val minorStr = StringUtil.bytesToHexString(minorBytes)
        var isExist = false

        if (deviceList.size > 0) {
            var index = -1
            for ((i, deviceInfo) in deviceList.withIndex()) {
                if(deviceInfo.id == id) {
                    isExist = true
                    index = i
                    break
                }
            }
            if(isExist) {
                //exist device
                deviceList[index].setBleInfo(BleInfo(type, id, majorStr, minorStr))
            } else {
                //new device
                val deviceInfo = DeviceInfo(id, BleInfo(type, id, majorStr, minorStr), System.currentTimeMillis())
                deviceList.add(deviceInfo)
            }

        } else {
            //new device
            val deviceInfo = DeviceInfo(id, BleInfo(type, id, majorStr, minorStr), System.currentTimeMillis())
            deviceList.add(deviceInfo)
        }
    }

    /**
     * The loop has no break, so the last full, unsent device in list order wins. setSendTime then
     * marks it, so it is not returned again until cleared; null when none qualifies.
     */
    fun getDeviceInfo(): DeviceInfo? {
        var index = -1
        var rtnDevice: DeviceInfo? = null
        deviceList.forEachIndexed { i, deviceInfo  ->
            if(deviceInfo.getBleList().size == deviceInfo.MAX_BLE_SIZE &&
                !deviceInfo.isSend) {
                index = i
            }
        }

        if(index >= 0) {
            deviceList[index].setSendTime()
            rtnDevice = deviceList[index]
        }
        return rtnDevice
    }

    /**
     * receivedTime acts as a threshold in milliseconds: a device created 5000 ms ago with too few
     * readings times out for 3000, since 3000 < 5000, and is marked sent so getDeviceInfo skips
     * it.
     */
    fun checkReceiveTimeOut(receivedTime: Long): Boolean {
        var isTimeOut = false
        if(deviceList.size > 0) {
            deviceList.forEachIndexed { index, deviceInfo  ->
                if(deviceInfo.isCreateTimeOver(receivedTime)) {
                    isTimeOut = true
                    deviceList[index].setSendTime()
                }
            }
        }
        return isTimeOut
    }

    /**
     * Read-only: true if any sent device's sendTime lies more than compareTimeMills in the past.
     */
    fun checkTimeOut(compareTimeMills: Long): Boolean {
        var isTimeOut = false
        if(deviceList.size > 0) {
            for(deviceInfo in deviceList) {
                if(deviceInfo.isSendTimeOver(compareTimeMills)) {
                    isTimeOut = true
                }
            }
        }
        return isTimeOut
    }

    /**
     * Expired devices are reset, not removed, so the indices gathered first stay valid in the
     * second loop; returns true if any was reset.
     */
    fun clearDeviceInfowithTimeOut(compareTimeMills: Long) : Boolean {
        if(deviceList.size > 0) {
            val removeList:ArrayList<Int> = ArrayList()
            deviceList.forEachIndexed { i, deviceInfo  ->
                if(deviceInfo.isSendTimeOver(compareTimeMills)) {
                    removeList.add(i)
                }
            }
            if(removeList.size > 0) {
                for(i in removeList) {
                    KBAPLog.e(TAG,"index : $i, id : ${deviceList[i].id}")
                    deviceList[i].clearDeviceInfo()
                }
                return true
            } else {
                return false
            }
        }
        return false
    }

    fun init(){

    }
}
