/*
 * Public message record: text, type, notice and name, with the position, accuracy, provider, speed
 * and time attached.
 */
package com.renlavel.android.catchloc.libs;

public class CatchLocMessageInfo {
    public float Accuracy = 0.0f;
    public double Latitude = 0.0d;
    public double Longitude = 0.0d;
    public String Message = "";
    public int MessageType = 0;
    public String MessageNotify = "";
    public String Name = "";
    public String Provider = "";
    public long RegDate = 0;
    public float Speed = 0.0f;
}
