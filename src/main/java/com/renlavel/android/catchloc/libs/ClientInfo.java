package com.renlavel.android.catchloc.libs;

import static com.renlavel.android.catchloc.libs.Common.EMPTY_TEXT_A;
import static com.renlavel.android.catchloc.libs.Common.ZERO_J;

/**
 * Client record with non-null defaults: numbers start at ZERO_J and text at EMPTY_TEXT_A.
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


	public ClientInfo() {

		this.ClientSn = ZERO_J;
		this.PartnerSn = ZERO_J;
		this.PartnerName = EMPTY_TEXT_A;
		this.PartnerType = EMPTY_TEXT_A;
		this.PartnerApiKey = EMPTY_TEXT_A;
		this.AlertLongStop = ZERO_J;
		this.MemberSn = ZERO_J;
		this.MemberName = EMPTY_TEXT_A;
		this.MemberType = EMPTY_TEXT_A;
		this.GcmRegID = EMPTY_TEXT_A;
		this.ClientID = EMPTY_TEXT_A;
		this.ClientType = EMPTY_TEXT_A;
		this.ClientName = EMPTY_TEXT_A;
		this.FamyUsn = ZERO_J;
		// SettingPush starts as "Y" and Agreement as "NA" rather than empty, unlike the other text
		// fields.
		this.SettingPush = "Y";
		this.Agreement = "NA";
		this.Dept = EMPTY_TEXT_A;
		this.ObjectAction = EMPTY_TEXT_A;
		this.ObjectType = EMPTY_TEXT_A;
		this.ObjectNo = EMPTY_TEXT_A;
		this.DeviceSn = ZERO_J;
		this.DeviceType = EMPTY_TEXT_A;
	}
}
