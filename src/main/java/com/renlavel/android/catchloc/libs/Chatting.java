/*
 * Holds one chat entry as public fields filled once by the constructor: the MessageType and Type
 * codes, display colors, the GroupSn, Usn and ToUsn numbers, message text with its image,
 * attachment and path, a sending flag, and an optional location fix with accuracy, address and
 * time. The fields stay public and can be changed after construction.
 */
package com.renlavel.android.catchloc.libs;

import static com.renlavel.android.catchloc.libs.Common.EMPTY_TEXT;

public class Chatting {
    
	public int MessageType;

	public String Type;
	public String MemberType;
	public String BgColor;
	public String LineColor;
	public String FontColor;
	public int ChatBg;
	public String Divider;

	public int GroupSn;
	public int Usn;
	public int ToUsn;
	public String Name;
	public String ImgName;
	public String AttachName;
	public String Path;
	public String Message;
	public long RegDate;
	
	public boolean OnSending;
	
	public float Accuracy;
	public double Latitude;
	public double Longitude;
	public String Address;
	public long LocationDate;
	
	public String Status;


	/**
	 * Arguments are assigned to the fields in declared order. There are 24 parameters, and many
	 * share a type (String, int, double), so swapping two neighbours still compiles and stores
	 * them in the wrong fields. For example, passing longitude before latitude gives no error.
	 */
	public Chatting(
			int messageType,
			String type,
			String memberType,
			String bgColor,
			String lineColor,
			String fontColor,
			int chatBg,
			String divider,
			int groupSn,
			int usn,
			int toUsn,
			String name,
			String imgName,
			String attachName,
			String path,
			String message,
			long regDate,
			boolean onSending,
			float accuracy,
			double latitude,
			double longitude,
			String address,
			long locationDate,
			String status
		) {
		this.MessageType = messageType;
		this.Type = type;
		this.MemberType = memberType;
		this.BgColor = bgColor;
		this.LineColor = lineColor;
		this.FontColor = fontColor;
		this.ChatBg = chatBg;
		this.Divider = divider;
		this.GroupSn = groupSn;
		this.Usn = usn;
		this.ToUsn = toUsn;
		this.Name = name;
		// Only the literal text "null" in ImgName, AttachName and Path becomes EMPTY_TEXT; a
		// real Java null and every other field are stored unchanged.
		if ("null".equals(imgName)) imgName = EMPTY_TEXT;
		this.ImgName = imgName;
		if ("null".equals(attachName)) attachName = EMPTY_TEXT;
		this.AttachName = attachName;
		if ("null".equals(path)) path = EMPTY_TEXT;
		this.Path = path;
		this.Message = message;
		this.RegDate = regDate;
		this.OnSending = onSending;
		this.Accuracy = accuracy;
		this.Latitude = latitude;
		this.Longitude = longitude;
		this.Address = address;
		this.LocationDate = locationDate;
		this.Status = status;
	}
}
