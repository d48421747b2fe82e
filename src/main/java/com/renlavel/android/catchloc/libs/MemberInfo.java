/*
 * Plain record of a member's account, profile, location, group and device fields, with public
 * mutable fields and no behaviour. Callers read and write the fields directly; the class does no
 * validation or conversion.
 */
package com.renlavel.android.catchloc.libs;

public class MemberInfo {
    public String UserID;
    /**
     * Platform, AppInfo and Type start with fixed non-empty defaults, and PartnerType, PartnerKey,
     * GlobalNumber, Sex and the later SosPhone and BleType start empty. Every other String starts
     * null, so readers must allow null.
     */
    public String Platform = "GOOGLE";
    public String Password;
    public String AppInfo = "DEFAULT";
    public String Name;
    public String Phone;
    public String PhoneGlobal;
    public String Status;
    public String Type = "NORMAL";
    public String CoverImgName;
    public int PartnerSn = 0;
    public String PartnerType = "";
    public String PartnerKey = "";
    public long ValidDate = 0;
    public int Usn;
    public String PinCode;
    public long RegDate;
    public String GlobalNumber = "";
    public String RegId;
    public long LastLogin;
    public String ImgName;
    public String ImgCover;
    public String ImgMarker;
    public String Version;
    public int VersionCode;
    public String LocationPoi;
    public String MenuType;
    public String Sex = "";
    public int Birth = 0;
    public String Profile;



    public int Mode;


    public double LocationLatitude;
    public double LocationLongitude;
    public float LocationAccuracy;
    public long LocationDate;
    public int ItemBuySn;
    public int NewMessage;
    public int PremiumRemain;

    public int ObjectStatus = 0;
    /**
     * A new instance starts with LocationInterval 10 and LocationEnable true, while numeric fields
     * without an initializer start at zero.
     */
    public int LocationInterval = 10;
    public boolean LocationEnable = true;
    public long LocationCheckDate = 0;
    public boolean IsAction = false;

    public int InviteUsn;
    public String DeviceSettings;
    public int LocationDays;
    public int LocationHistoryDays;
    public long GroupValidDate;

    public boolean IsSelect;
    public String Path;
    public int MarkerIndex;


    public double LastLatitude;
    public double LastLongitude;
    public float LastAccuracy;

    public long LastLocationInDate;
    public long LastLocationOutDate;


    public String SosPhone = "";
    public int BleSn = 0;
    public String BleType = "";

    public String GroupName;
    public int GroupSn;
    public String GroupStatus;
    public boolean TimeStatus;
    public boolean LocationStatus;
    public boolean LocationRealtime;
    public boolean DeviceStatus;

    public int LostStatus;

    public int Geofence = 0;

    public int Battery = 0;
}
