/*
 * Group record with public fields: the master member's number and contact text, members in
 * FamilyList, a location with address text, limits, a status and dates.
 */
package com.renlavel.android.catchloc.libs;

import java.util.ArrayList;

public class GroupInfo {

	// Class of the group information
    public int NewMessage;
	public String Status;
    public int GroupSn;
    public String GroupName;
    public int MasterUsn;
    public String MasterName;                 // masterName Value Property
    public String MasterPhone;
    public String MasterImage;
    public ArrayList<MemberInfo> FamilyList;  // familyList Value Property
    public long ValidDate;
    public String AddressInfo;
    public double LocationLatitude;     // locationLatitude value property
    public double LocationLongitude;
    public int Mode;			// mode value property
    public int ItemBuySn;
    public int MaxMember;
    public int InviteUsn;

    public long RegDate;

	/**
	 * Only the numeric fields are set here, and all to zero, the same value Java gives unset
	 * fields. Status, GroupName, MasterName, MasterPhone, MasterImage, AddressInfo and FamilyList
	 * stay null until a caller assigns them, so readers must check them, for example before
	 * iterating FamilyList.
	 */
	public GroupInfo() {
		int NewMessage = 0;
        int GroupSn = 0;
        int MasterUsn = 0;

        long ValidDate = 0;
        double LocationLatitude = 0.0D;
        double LocationLongitude = 0.0D;
        int Mode = 0;
        int ItemBuySn = 0;
        int MaxMember = 0;
        int InviteUsn = 0;

        long RegDate = 0;

		// Save it on the variable value of the class.
		this.NewMessage = NewMessage;
        this.GroupSn = GroupSn;
        this.MasterUsn = MasterUsn;

        this.ValidDate = ValidDate;
        this.LocationLatitude = LocationLatitude;
        this.LocationLongitude = LocationLongitude;
        this.Mode = Mode;
        this.ItemBuySn = ItemBuySn;
        this.MaxMember = MaxMember;
        this.InviteUsn = InviteUsn;

        this.RegDate = RegDate;
	}
}
