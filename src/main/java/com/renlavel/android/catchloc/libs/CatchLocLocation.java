/*
 * Public location record: coordinates, accuracy, provider, speed figures, distance, battery,
 * action and POI text, with log, register, in and out times kept as long values.
 */
package com.renlavel.android.catchloc.libs;

public class CatchLocLocation {
    public float Accuracy = 0.0f;
    public String Action = "";
    public int Battery = 0;
    public int ID = 0;
    public long LogDate = 0;
    public double Latitude = 0.0d;
    public double Longitude = 0.0d;
    public int Number = 0;
    public String PoiInfo = "";
    public String Provider = "";
    public long RegDate = 0;
    public float Speed = 0.0f;
    public float SpeedLast = 0.0f;
    public float SpeedAverage = 0.0f;
    public float SpeedMax = 0.0f;
    public float SpeedMin = 0.0f;
    public float Distance = 0.0f;
    public long InDate = 0;
    public long OutDate = 0;
    public String POIInfo = "";
}
