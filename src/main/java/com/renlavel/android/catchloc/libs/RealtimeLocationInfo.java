/*
 * Package-private mutable record of enter and exit dates, an inside flag, status, counters and
 * last-sent date, starting at zero or false.
 */
package com.renlavel.android.catchloc.libs;

class RealtimeLocationInfo {
    long enterDate = 0;
    long exitDate = 0;
    boolean inside = false;
    int status = 0;
    int count = 0;
    int days = 0;
    long lastSentDate = 0;
}
