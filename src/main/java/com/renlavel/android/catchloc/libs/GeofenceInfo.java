/*
 * Geofence record holding a center point, a Radius, a name, the GroupSn and GroupUsn numbers, and
 * CheckIn and CheckOut flags.
 */
package com.renlavel.android.catchloc.libs;

public class GeofenceInfo {

    public int GeofenceSn;
    public int GroupSn;
    public int GroupUsn;
    public String GeofenceName;
    public double Latitude;
    public double Longitude;
    public int Radius;
    public boolean CheckIn;
    public boolean CheckOut;

	/**
	 * Numbers start at 0 and the name at an empty string. CheckIn and CheckOut both start true, so
	 * a new fence has both flags on until a caller clears them.
	 */
	public GeofenceInfo() {
        int GeofenceSn = 0;
        int GroupSn = 0;
        int GroupUsn = 0;
        String GeofenceName = "";
        double Latitude = 0;
        double Longitude = 0;
        int Radius = 0;
        boolean CheckIn = true;
        boolean CheckOut = true;

        this.GeofenceSn = GeofenceSn;
        this.GroupSn = GroupSn;
        this.GroupUsn = GroupUsn;
        this.GeofenceName = GeofenceName;
        this.Latitude = Latitude;
        this.Longitude = Longitude;
        this.Radius = Radius;
        this.CheckIn = CheckIn;
        this.CheckOut = CheckOut;
	}
}
