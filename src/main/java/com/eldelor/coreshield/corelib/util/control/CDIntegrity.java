package com.eldelor.coreshield.corelib.util.control;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.eldelor.coreshield.corelib.util.CApp;
import com.eldelor.coreshield.corelib.util.CFile;
import com.eldelor.coreshield.corelib.util.CLog;
import com.eldelor.coreshield.corelib.util.CSha256;
import com.eldelor.coreshield.corelib.util.CString;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class for device integrity
 * 
 * <h1>CDIntegrity.java</h1>
 *
 */
public class CDIntegrity {
	/**
	 * Only this exact device ID makes checkEmulator return true; any other ID, or null, gives
	 * false.
	 */
	private final String EMULATOR_ID = "000000000000000";

	private Context m_oContext;

	/**
	 * Constructor
	 *
	 * @param a_oContext Context of application
	 */
	public CDIntegrity(Context a_oContext) {
		m_oContext = a_oContext;
	}

	
	/**
	 * Application's hash value
	 *
	 * @return hash(ie. sha256) of application
	 */
	public String getApkHash() {
		// The hash covers the installed APK of this app's own package.
		CApp oApp = new CApp(m_oContext);
		String sPath = oApp.getInstallApkPath(m_oContext.getPackageName());
		CSha256 oSha256 = new CSha256();
		String sSha256 = oSha256.encodeFileSha256(sPath);
		CLog.i("sSha256 = "+sSha256);
		return sSha256;
	}

	/**
	 * Check Rooting
	 * 
	 * @param a_sRootedFileList  Rooted file list
	 * @return true if rooted device; otherwise, false
	 */
	public boolean checkRooting(String a_sRootedFileList) {
		CFile oFile = new CFile();
		CString oString = new CString();
		// The list is split by CString. The first existing path returns true and later entries are
		// not checked; an empty list gives false.
		ArrayList<String> oALRootedFileList = oString.convertArrayListFromString(a_sRootedFileList);
		String sPath;
		Iterator<String> oSearch = oALRootedFileList.iterator();
		while(oSearch.hasNext()){
			sPath = oSearch.next();
			if(oFile.checkExist(sPath)) {		
				CLog.i("Rooting sPath = "+sPath);
				return true;
			}
		}
		return false;
	}

	/**
	 * Check emulator
	 * 
	 * @return true if emulator device; otherwise, false
	 */
	public boolean checkEmulator() {
		TelephonyManager oTm = (TelephonyManager)m_oContext.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId requires the READ_PHONE_STATE permission.
		String deviceID = oTm.getDeviceId();
		if (EMULATOR_ID.equals(deviceID)) {
			return true;
		}
		return false;
	}

	/**
	 * A method that check if the device is blocked
	 * 
	 * @return true if device is blocked; otherwise, false
	 */
	public boolean checkBlackDevice(String a_sBlackDevice) {
		// Each entry must equal Build.MODEL exactly, case included.
		CString oString = new CString();
		ArrayList<String> oALBlackDevice = oString.convertArrayListFromString(a_sBlackDevice);
		Iterator<String> oSearch = oALBlackDevice.iterator();
		String sModel;
		while(oSearch.hasNext()){
			sModel = oSearch.next();
			if (Build.MODEL.equals(sModel)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether black related app is installed
	 * 
	 * @return Forbidden app list
	 */
	public String checkBlackApp(String a_sBlackApp) {
		// Names of installed entries, each followed by a space, e.g. two matches give "A B "; an
		// empty string means none are installed.
		CString oString = new CString();
		ArrayList<String> oALBlackApp = oString.convertArrayListFromString(a_sBlackApp);
		StringBuilder oSBBlackApp = new StringBuilder();
		CApp oCApp = new CApp(m_oContext);
		for (String sBlackApp : oALBlackApp) {
			if (oCApp.isInstalledApplication(sBlackApp)) {
				oSBBlackApp.append(oCApp.getApplicationName(sBlackApp));
				oSBBlackApp.append(" ");
			}
		}
		return oSBBlackApp.toString();
	}
}
