/*
 * Plain public-field record of a location notification: user and group numbers, mode, text fields,
 * address, coordinates with accuracy, two long dates and a path.
 */
package com.renlavel.android.catchloc.libs;

public class NotifyLocationInfo {
    public int Usn;
    public int GroupSn;
    public int Mode;
    public String Name;
    public String Message;
    public String Status;
    public String ImgName;
    public String Address;
    public double Latitude;
    public double Longitude;
    public float Accuracy;

    public long RegDate;
    public long LocationDate;

    public String Path;
}
