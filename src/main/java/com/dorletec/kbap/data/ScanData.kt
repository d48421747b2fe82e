package com.dorletec.kbap.data

/**
 * Holds one string, the encrypted beacon data, empty until set; data reads and writes it too.
 */
class ScanData {
    var encryptedData: String = ""
    var data: String
        get() { return encryptedData }
        set(value) { encryptedData = value }
}
