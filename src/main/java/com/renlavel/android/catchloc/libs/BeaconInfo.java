/*
 * Mutable record for one beacon: identity (UUID, major, minor, MAC, serial), signal (RSSI, power,
 * accuracy, distance), battery and SOS state, plus owner, group and partner numbers.
 */
package com.renlavel.android.catchloc.libs;

import java.util.Date;

public class BeaconInfo {
    public int Action = 0;
    public double Accuracy = 0.0d;
    public int Battery = 0;
    public String BeaconName = "";
    public int BeaconSn = 0;
    public String BinaryMap = "";
    public String DeviceName = "";
    public String ImageName = "";
    public String ImagePath = "";
    public int IsSOS = 0;
    public int GroupCount = 0;
    public int GroupSn = 0;
    public int OwnUsn = 0;
    public String Password = "";
    public int Major = 0;
    public int Minor = 0;
    public int PartnerSn = 0;
    public int Power = 0;
    public int Rssi = 0;
    public int ReceiveCount = 1;
    public String Type = "";
    public String MacAddress = "";
    public String UUID = "";
    public int Usn = 0;
    public int Distance = 0;
    public long SOSDate = 0;
    /**
     * FindDate and LastDate default to the creation time in epoch milliseconds; LastReceive holds
     * the same moment as a Date.
     */
    public long FindDate = new Date().getTime();
    public long LastDate = new Date().getTime();
    public String AdData = "";
    public Date LastReceive = new Date();
}
