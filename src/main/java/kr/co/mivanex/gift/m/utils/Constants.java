/*
 * Shared constants: permission request codes, broadcast action and extra names, a BLE state enum,
 * keywords for the web bridge, custom intent actions, and server and resource settings. Fields of
 * the interface and its nested interfaces are implicitly public static final. The Common class
 * instead holds plain statics, several of them non-final and so changeable at run time. Logger
 * reads Common.isDebug on every call to decide whether to write anything.
 */
package kr.co.mivanex.gift.m.utils;

import android.Manifest;

import kr.co.mivanex.gift.m.R;

public interface Constants {

    /**
     * Codes passed with permission requests and matched again in the result callback, so each must
     * differ from the others handled by the same activity.
     */
    int REQUEST_ALL_PERMISSION = 300;
    int REQUEST_LOCATION_PERMISSION = 301;
    int REQUEST_BT_CONNECT_PERMISSION = 302;
    int REQUEST_BT_SCAN_PERMISSION = 303;

    /**
     * Keys used when broadcasting changes in BLE state.
     */
    String INTENT_BLE_STATUS = "intent_ble_status";
    String INTENT_BLE_INIT_STATUS = "intent_ble_init_status";
    String INTENT_BLE_SCAN_START_STATUS = "intent_ble_scan_start_status";
    String INTENT_BLE_SCAN_STOP_STATUS = "intent_ble_scan_stop_status";
    String INTENT_BLE_SCAN_STATUS = "intent_ble_scan_status";

    /**
     * Action string for a broadcast that carries BLE info, with the payload under
     * INTENT_BLE_INFO_SEND_PARAM.
     */
    String INTENT_BLE_INFO_SEND = "com.dorletec.action.send.ble.info";
    String INTENT_BLE_INFO_SEND_PARAM = "intent_ble_info_send_param";

    /**
     * States reported for BLE scanning.
     */
    enum BLEStatus {
        Init,
        Start,
        Running,
        Stop
    }

    /**
     * Both arrays hold the same single location permission. The getters return the arrays
     * themselves, so a caller that writes into one changes it for every other user.
     */
    String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};
    String[] PERMISSIONS_S = {Manifest.permission.ACCESS_FINE_LOCATION};

    static String[] getPERMISSIONS() {
        return PERMISSIONS;
    }
    static String[] getPERMISSIONS_S() {return PERMISSIONS_S;}

    /**
     * Package names of other apps.
     */
    interface P_NAME {
        String LPOINT = "com.lottemembers.android";
        String LPAY = "com.renlavel.lpay";
    }
    /**
     * String keywords grouped for the URL-scheme bridge. They are compared as exact values, so any
     * change must be matched by whatever sends them.
     */
    interface URL_SCHEME {
        // 공통
        String DEVICE_CD = "AND";
        String MOBILE_CD = "MOB";
        /**
         * Empty string, not null.
         */
        String CURRENT_DEVICE = "";

        String DEVICE_UUID = "deviceUUID";

        //////////// 앱 인트로 ///////////
        String IS_SHOWN_INTRO = "IS_SHOWN_INTRO";
        String IS_SHOWN_PERMIT_INFO = "IS_SHOWN_PERMIT_INFO";

        ////////////               ///////////////////
        String GRS_SCHEME = "lottegrsapp";
        String GRS_API_KEY = "lotteGrs";
        String WEBVIEW_OPEN = "go";
        String WEBVIEW_RUN_OPEN = "run";
        String REQUEST_MARKT_RECV_YN = "requestMarktRecvYn";      // 마케팅 활용동의 설정 페이지
        String REFUSE_MARKT_RECV_YN = "refuseMarktRecvYn";      // 마케팅 활용동의 거부팝업
        String LOGIN_COMPLETE = "loginComplete";        // 로그인 후 webview 다시 로드

        // appUpdate
        String APP_UPDATE_S = "appUpdate('S')";
        String APP_UPDATE_F = "appUpdate('F')";
        String APP_UPDATE_N = "appUpdate('N')";

        String BACODE_TABLE = "tableorder";
        String BACODE_READ_GALLERY = "barcodeImageRead";
        String BACODE_PAPER = "papergiftcard";
        String BACODE_STAMP = "stampafter";

        String APP_MEMBER_TYPE_CHECK = "appMemberTypecheck";

        String SET_LOCATION_PERMINT = "setLocationPermit"; // 설정화면 위치정보 사용 관련
        String CHECK_LOCATION_PERMISSION = "checkLocationPermission";   // 위치정보 권한 여부 체크
        String LOCATION_PERMISSION = "requestLocationPermit"; // 위치정보 권한 요청
        String GET_LOCATION = "getLocation"; // 위치정보 확인
        String SETECT_LOCATION = "selectLocation";

        String AD_ID = "AdvertisingIdClient_ID";

        String SNAPTAG_READ = "snaptagread";    // 인앱스냅 Read

        String CALL_SESSION_VAL = "callSessionVal";

        // 권한 확인
        String PERMISSION_CHECK = "permissioncheck";

        // 권한 설정으로 이동
        String PERMISSION_SETTING = "permissionsetting";

        // 밝기 원복
        String DISPLAY_BRIGHTNESS_ORIGIN = "displaybrightnessorigin";

        // 밝기 최대로 변경
        String DISPLAY_BRIGHTNESS_MAX = "displaybrightnessmax";

        // 진동
        String VIVBRATE = "vibrate";

        // 연락처
        String OPEN_CONTACTS = "openContacts";

        // 연락처 선택
        String SELECT_CONTACTS = "selectContact";

        // 브라우저 열기
        String OPEN_BROWSER = "openBrowser";

        // WebView 에서 위치정보 실행/중지
        String CATCHLOC_START = "catchlocstart";
        String CATCHLOC_STOP  = "catchlocstop";

        // BLE 사용설정 체크
        String CONFIRM_BLUETOOTH_SETTING = "confirmBluetoothSetting";

        // BLE 사용설정 토글
        String SET_BEACON_TOGGLE = "setBeaconSetting"; // BLE Beacon 설정 토글 처리

        // 비콘 토글
        String SETTING_BEACON_TOGGLE = "settingBeaconToggle";

        // 홈으로 이동
        String HOME = "goHome";
    }

    /**
     * Custom intent action strings; each must match the action name declared where it is received.
     */
    interface CUSTOM_ACTION {
        public static final String NOTI_CLICK_BR  = "lotteGRSApp.notiClick";
        public static final String NOTI_CLICK_LAUNCHER = "com.lottegrs.app.SPLASH";
    }

    /**
     * Mixes final constants with non-final statics, so some values here can be reassigned at run
     * time.
     */
    class Common {
        // 서버정보
        public static final String DEV_SECURITY			=  "http://10.66.2.219:80/";
        public static final String RELEASE_SECURITY		= "https://security.service.example:443/";

        // Path URL
        public static int DEBUG    = R.string.DEBUG;
        public static int STAGING  = R.string.STAGING;
        public static int STAGINGAWS  = R.string.STAGINGAWS;
        public static int RELEASE  = R.string.RELEASE;

        /**
         * Host roots with no trailing slash, so joining one with BRIDGE_DETAIL_URL, which begins
         * with "/", gives a single slash.
         */
        public static String BRIDGE_STAGING_URL = "https://stg1.service.example";
        public static String BRIDGE_STAGING_AWS_URL = "https://stg.service.example";
        public static String BRIDGE_RELEASE_URL = "https://www.service.example";
        public static String BRIDGE_DETAIL_URL = "/app/serverProfile";

        public static int API_KEY  = R.string.API_KEY;
        public static int API_USER = R.string.API_USER;

        public static int GUIDE_URL = R.string.GUIDE_URL;
        public static int GET_BEACON_URL = R.string.GET_BEACON_URL;
        public static int NOTI_SETTING = R.string.NOTI_SETTING;
        public static int PUSH_URL = R.string.PUSH_URL;
        public static int PUSH_BEACON_NO_URL = R.string.PUSH_BEACON_NO_URL;
        public static int SPLASH_IMG_URL  = R.string.SPLASH_IMG_URL;
        public static int BEACON_IMG_URL = R.string.BEACON_IMG_URL;
        public static int QRCODE  = R.string.QRCODE;

        public static int MY_COUPON_LIST = R.string.MY_COUPON_LIST;
        public static int GET_MY_LOGIN_URL = R.string.GET_MY_LOGIN_URL;

        // Flag
        public static final String REQUEST_MARKT_RECV_YN    = "REQUEST_MARKT_RECV_YN";
        public static final String REFUSE_MARKT_RECV_YN     = "REFUSE_MARKT_RECV_YN";
        public static final String PUSH_NOTI_SETTING        = "PUSH_NOTI_SETTING";
        public static final String PREFER_REVIEW_COUNT     = "PREFER_REVIEW_COUNT"; // Play평가유도 팝업 횟수
        /**
         * Request codes for activity results; each must be unique among those handled by one
         * activity.
         */
        public static final int REQUEST_CODE_CONTACT_ACTIVITY   = 0;// 연락처 저장
        public static final int REQUEST_CODE_ACTION_CONTACT     = 1000; // 연락처 저장
        public static final int REQUEST_CODE_CAMERA_ACTIVITY    = 49374;   //카메라 권한 허용 확인
        public static final int REQUEST_CODE_GALLERY_ACTIVITY   = 20000; // 갤러리 권한
        public static final int REQUEST_CODE_ERROR_ACTIVITY   = 9999; // 에러 발생 시
        public static final int REQUEST_CODE_QRCODE_STAMP       = 1003; // QR코드 스탬프
        public static final int REQUEST_CODE_QRCODE             = 1002; // QR코드 대금결제
        public static final int REQUEST_CODE_QRCODE_RECEIPT     = 1005; // QR코드 receipt
        public static final int REQUEST_CODE_QRCODE_TABLE       = 1004; // QR코드 테이블오더
        public static final int REQUEST_CODE_QRCODEQSV_TABLE    = 1007; // QR코드
        public static final int REQUEST_CODE_LABCODE            = 1008; // 연구소 코드
        public static final int REQUEST_CODE_LOCATION_SETTING   = 1111;   //위치정보 권한 요청확인
        public static final int REQUEST_FINE_LOCATION           = 1006;
        public static final int REQUEST_FILECHOOSER             = 3002;     // 파일 선택기
        public static final int FILECHOOSER_LOLLIPOP_REQ_CODE   = 3003;     // 파일 선택기 Lollipop or up

        public static final int THERE_IS_NO_GNO = 1010; // GNO 값이 없음

        // 기타
        public static final String SCREEN_PREVENT_FLAG ="SCREEN_PREVENT_FLAG";

        /**
         * Non-final, so it can be changed at run time; while it is false, every Logger method
         * writes nothing.
         */
        public static boolean isDebug = false;

        /**
         * Private, so it is visible only inside Common.
         */
        private static final int REQUEST_CODE_PERMISSION_PUSH = 1001;

        public static final String IS_FIRST_REQ_CONTACT_PERMISSION = "IS_FIRST_REQ_CONTACT_PERMISSION";
    }

}
