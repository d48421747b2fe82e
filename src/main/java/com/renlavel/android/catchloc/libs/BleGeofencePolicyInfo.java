/*
 * Plain holder for one policy: id, name, type, value and status.
 */
package com.renlavel.android.catchloc.libs;

class BleGeofencePolicyInfo {
    int policyId = 0;
    String policyName = "";
    int policyType = 0;
    int policyValue = 0;
    int policyStatus = 0;

    BleGeofencePolicyInfo() {
    }
}
