/*
 * Plain message record posted through CommonUtil.sendMessageInfo; ManageGattService fills only
 * MessageType and Message. Every String field defaults to empty and every number to zero, so a
 * partly filled instance holds no nulls.
 */
package com.renlavel.android.catchloc.libs;

public class MessageInfo {
    public String Message = "";
    public int GroupSn = 0;
    public String GroupName = "";
    /**
     * Carries the numeric codes ManageGattService posts, such as 70002 to 70008, or the first byte
     * of a device notification.
     */
    public int MessageType = 0;
    public int Usn = 0;
    public int ToUsn = 0;
    public int ActionUsn = 0;
    public String Name = "";
    public String ToName = "";
    public String Phone = "";
    public String ToPhone = "";

    //ETC
    public String MessageNotify = "";

    //Location
    public long RegDate = 0;
    public String ImgName = "";
    public String AttachName = "";
    public String AttachPath = "";
    public double Latitude = 0.0;
    public double Longitude = 0.0;
    public String Provider = "";
    public float Accuracy = 0.0f;
    public float Speed = 0.0f;
    public String LocationCrypto = "";
    public long LocationDate = 0;

    //Mode
    public int Mode = 0;

    //Response
    public String MessageResponse = "";

    //Link
    public String Link = "";
    public String LinkName = "";
}
