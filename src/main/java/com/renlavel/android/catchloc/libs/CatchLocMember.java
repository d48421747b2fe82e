/*
 * Public member record: id, key, name, serial, numeric and text status, pin code, battery, and
 * last known location with its time.
 */
package com.renlavel.android.catchloc.libs;

public class CatchLocMember {
    public double LastLatitude = 0.0d;
    public long LastLocationDate = 0;
    public double LastLongitude = 0.0d;
    public String MemberID = "";
    public String MemberKey = "";
    public String MemberName = "";
    public int MemberSn = 0;
    public int MemberStatus = 0;
    public String MemberStatusStr = "";
    public String PinCode = "";
    public int Battery = 0;
}
