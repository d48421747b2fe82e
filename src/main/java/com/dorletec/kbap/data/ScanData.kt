package com.dorletec.kbap.data

/**
 * Holds one string, empty until set; data reads and writes it directly.
 */
class ScanData {
    private var encryptedData: String = ""
    var data: String
        get() { return encryptedData }
        set(value) { encryptedData = value }
}
