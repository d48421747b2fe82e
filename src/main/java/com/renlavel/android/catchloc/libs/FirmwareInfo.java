/*
 * Firmware record whose constructor fills fixed defaults: Version "0.0.1", VersionCode 0 and a
 * fixed download address in FirmwareUrl.
 */
package com.renlavel.android.catchloc.libs;

public class FirmwareInfo {

	public String Version;
	public int VersionCode;
	public String FirmwareUrl;

	public FirmwareInfo() {
		String Version = "0.0.1";
		int VersionCode = 0;
		String FirmwareUrl = "http://cms.tracker.example/attach/docs/DFU_test_firm.zip";
		
		this.Version = Version;
		this.VersionCode = VersionCode;
		this.FirmwareUrl = FirmwareUrl;
	}
}
