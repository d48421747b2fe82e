package com.dorletec.kbap

import com.dorletec.kbap.data.ScanData
import com.dorletec.kbap.status.ScanStatus

/**
 * 콜백 리스너
 */
interface KBAPCallbackListener {
    /**
     * 스캔 성공시 호출
     * @param[data] : 스캔 성공시 호출
     */
    fun onScanSuccess(data: ScanData)
    /**
     * 스캔 실패시 호출
     * @param[status] : 스캔 실패 이유 (e.g. 블루투스 관련 오류, 파라미터 오류 등)
     */
    fun onScanFailed(status: ScanStatus)
}
