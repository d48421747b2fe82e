/*
 * Collects beacon readings for one id and tracks when collecting started and when the device was
 * handed out. setBleInfo adds readings, setSendTime marks the device sent, and the timeout checks
 * compare time elapsed since createTime or sendTime with a threshold. clearDeviceInfo returns it
 * to an empty, unsent state.
 */
package com.dorletec.kbap.data

class DeviceInfo(val id: String, bleInfo: BleInfo, createTimeMills: Long) {

    private val comparator = compareBy<BleInfo> {it.type}

    private val bleList: ArrayList<BleInfo> = ArrayList()
    var createTime: Long = createTimeMills
        private set
    var sendTime: Long = 0L
        private set
    var isSend: Boolean = false
        private set
    val MAX_BLE_SIZE: Int = 3
    val TAG: String = DeviceInfo::class.java.simpleName

    init {
        bleList.add(bleInfo)
    }

    fun setCreateTime() {
        createTime = System.currentTimeMillis()
    }

    fun setSendTime() {
        isSend = true
        sendTime = System.currentTimeMillis()
    }

    /**
     * True only for unsent, uncleared devices with fewer than MAX_BLE_SIZE readings whose age
     * strictly exceeds the threshold; an age of exactly 3000 against 3000 gives false.
     */
    fun isCreateTimeOver(compareTimeMills: Long): Boolean {
        var isTimeOver = false
        if(!isSend && createTime > 0L) {
            val diff = System.currentTimeMillis() - createTime
            if(bleList.size < MAX_BLE_SIZE) {
                isTimeOver = (compareTimeMills < diff)
            }
        }
        return isTimeOver
    }

    fun isSendTimeOver(compareTimeMills: Long): Boolean {
        var isTimeOver = false
        if(isSend) {
            val diff = System.currentTimeMillis() - sendTime
            isTimeOver = (compareTimeMills < diff)
        }
        return isTimeOver
    }

    /**
     * Sorts the stored list by type in place and returns that same list, not a copy.
     */
    fun getBleList(): ArrayList<BleInfo> {
        bleList.sortWith(comparator)
        return bleList
    }

    /**
     * A reading whose majorId is already stored only replaces that entry's minorId, and any other
     * reading is appended; createTime restarts when the list was empty.
     */
    fun setBleInfo(info: BleInfo) {
        if(bleList == null || bleList.size == 0) {
            setCreateTime()
        }
        if(bleList.size > 0) {
            var index = -1
            bleList.forEachIndexed { i, bleData ->
                if(bleData.majorId == info.majorId) {
                    index = i
                    return@forEachIndexed
                }
            }
            if(index >=0) {
                //update bleInfo
                bleList[index].minorId = info.minorId
            } else {
                bleList.add(info)
            }
        } else {
            bleList.add(info)
        }
    }

    fun clearDeviceInfo() {
        createTime = 0L
        isSend = false
        sendTime = 0L
        bleList.clear()
    }
}
