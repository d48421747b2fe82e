/*
 * Groups the partner, member, client, push, object and device values for one client as public
 * fields of a package-private class. Every field gets a non-null starting value.
 */
package com.renlavel.android.catchloc.libs;

import static com.renlavel.android.catchloc.libs.Common.EMPTY_TEXT;
import static com.renlavel.android.catchloc.libs.Common.ZERO;

/**
 * Client record with non-null defaults: numbers start at ZERO and text at EMPTY_TEXT.
 */
class ClientInfo {

	public int ClientSn;
	public int PartnerSn;
	public String PartnerName;
	public String PartnerType;
	public String PartnerApiKey;
	public int AlertLongStop;
	public int MemberSn;
	public String MemberName;
	public String MemberType;
	public String GcmRegID;
	public String ClientID;
	public String ClientType;
	public String ClientName;
	public int FamyUsn;
	public String SettingPush;
	public String Agreement;
	public String Dept;
	public String ObjectAction;
	public String ObjectType;
	public String ObjectNo;
	public int DeviceSn;
	public String DeviceType;


	/**
	 * All 22 fields are set here, so a new object never holds null. Only two fields start at
	 * something other than ZERO or EMPTY_TEXT: SettingPush starts as "Y" and Agreement starts as
	 * "NA".
	 */
	public ClientInfo() {

		this.ClientSn = ZERO;
		this.PartnerSn = ZERO;
		this.PartnerName = EMPTY_TEXT;
		this.PartnerType = EMPTY_TEXT;
		this.PartnerApiKey = EMPTY_TEXT;
		this.AlertLongStop = ZERO;
		this.MemberSn = ZERO;
		this.MemberName = EMPTY_TEXT;
		this.MemberType = EMPTY_TEXT;
		this.GcmRegID = EMPTY_TEXT;
		this.ClientID = EMPTY_TEXT;
		this.ClientType = EMPTY_TEXT;
		this.ClientName = EMPTY_TEXT;
		this.FamyUsn = ZERO;
		this.SettingPush = "Y";
		this.Agreement = "NA";
		this.Dept = EMPTY_TEXT;
		this.ObjectAction = EMPTY_TEXT;
		this.ObjectType = EMPTY_TEXT;
		this.ObjectNo = EMPTY_TEXT;
		this.DeviceSn = ZERO;
		this.DeviceType = EMPTY_TEXT;
	}
}
