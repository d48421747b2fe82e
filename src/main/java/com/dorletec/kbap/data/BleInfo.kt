/*
 * One beacon reading: type, id, hex major and minor; only minorId changes.
 */
package com.dorletec.kbap.data

class BleInfo(val type: String, val id: String, val majorId: String, var minorId: String)
