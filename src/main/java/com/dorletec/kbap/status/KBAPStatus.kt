/*
 * Holds two status values, running or stopped, with no other state.
 */
package com.dorletec.kbap.status

enum class KBAPStatus {
    STATUS_RUNNING,
    STATUS_STOP,
}
