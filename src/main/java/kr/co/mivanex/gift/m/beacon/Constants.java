/*
 * Holds the shared values of the beacon feature: the scan phases, the request codes that tell
 * permission answers apart, the location permission lists, and the intent extra keys used to pass
 * scan status to the permission screen.
 */
package kr.co.mivanex.gift.m.beacon;

import android.Manifest;

public class Constants {

    // BLE Status
    public enum BLEStatus
    {
        /**
         * The permission screen reads one of these from the INTENT_BLE_STATUS extra to pick which
         * status extra to check and whether a granted request starts or stops the service.
         */
        Init,
        Start,
        Running,
        Stop
    }

    // Location Permission Request Code
    public static int REQUEST_LOCATION_PERMISSION = 0x12d; //301

    // Push Permission Request Code
    public static int REQUEST_PUSH_PERMISSION = 0x130; //304

    // BLUETOOTH SCAN Permission Request Code
    public static int REQUEST_BT_SCAN_PERMISSION = 0x12f; //303

    // BLUETOOTH CONNECT Permission Request Code
    public static int REQUEST_BT_CONNECT_PERMISSION = 0x12e; //302

    /*
        Android 6 이상 아래의 퍼미션 중 필요한 모든 퍼미션을 포함해야 한다.
     */
    public static int REQUEST_ALL_PERMISSION = 0x12c;

    /**
     * The getters below return these arrays themselves, so writing into a returned array changes
     * it for every later caller.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    private static String[] PERMISSIONS_S = {
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    public static String INTENT_BLE_STATUS = "intent_ble_status";

    public static String INTENT_BLE_INIT_STATUS = "intent_ble_init_status";

    public static String INTENT_BLE_SCAN_START_STATUS = "intent_ble_scan_start_status";

    public static String INTENT_BLE_SCAN_STATUS = "intent_ble_scan_status";

    public static String INTENT_BLE_SCAN_STOP_STATUS = "intent_ble_scan_stop_status";

    public static String INTENT_BLE_INFO_SEND = "com.dorletec.action.send.ble.info";

    public static String INTENT_BLE_INFO_SEND_PARAM = "intent_ble_info_send_param";

    public static String[] getPERMISSIONS() {
        return PERMISSIONS;
    }

    public static String[] getPERMISSIONS_S() {
        return PERMISSIONS_S;
    }
}
