/*
 * Holder with one public int, LastVersionCode, and no behaviour.
 */
package com.renlavel.android.catchloc.libs;

public class AppInfo {
    public int LastVersionCode;
}
