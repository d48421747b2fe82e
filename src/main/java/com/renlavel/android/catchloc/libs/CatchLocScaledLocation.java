/*
 * Public latitude and longitude pair with an integer scale.
 */
package com.renlavel.android.catchloc.libs;

public class CatchLocScaledLocation {
    public double Latitude = 0.0d;
    public double Longitude = 0.0d;
    public int Scale = 0;
}
