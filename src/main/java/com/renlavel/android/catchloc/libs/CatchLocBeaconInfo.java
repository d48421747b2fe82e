/*
 * Public beacon record with name, serial, MAC, UUID, signal, battery and SOS fields; FindDate and
 * LastDate start at the creation time in epoch milliseconds.
 */
package com.renlavel.android.catchloc.libs;

import java.util.Date;

public class CatchLocBeaconInfo {
    public double Accuracy = 0.0d;
    public int Battery = 0;
    public String BeaconName = "";
    public int BeaconSn = 0;
    public int IsSOS = 0;
    public int Distance = 0;
    public int Power = 0;
    public int Rssi = 0;
    public int ReceiveCount = 1;
    public String MacAddress = "";
    public String UUID = "";
    public long SOSDate = 0;
    public long FindDate = new Date().getTime();
    public long LastDate = new Date().getTime();
}
