/*
 * Collects the constants the package shares: intent action and key names, the preferences file
 * name, server base addresses, millisecond timeouts, numeric message codes, status texts and
 * colors. Other files import them statically. For example, GcmService matches
 * MessageInfo.MessageType against the CODE_ values and reads PREFS_NAME, and ClientInfo takes its
 * defaults from ZERO and EMPTY_TEXT. SERVER_SETTINGS is the only field that can be reassigned.
 */
package com.renlavel.android.catchloc.libs;

final class Common {

	static final String DISPLAY_MESSAGE_ACTION = "com.renlavel.android.catchloc.libs.DISPLAY_MESSAGE";
	/**
	 * EMPTY_TEXT, ZERO and the other primitive and String constants here are compile-time
	 * constants. javac copies their values into every class that uses them, so after changing one,
	 * those classes must be rebuilt too.
	 */
	static final String EMPTY_TEXT = "";
	static final String EMPTY_TEXT_B = "";
	static final String BLE_MESSAGE_ACTION = "com.renlavel.android.catchloc.libs.MESSAGE_ACTION_BLE";

	/**
	 * The arrays are final only as references. Any class in the package can overwrite an element,
	 * and every user then sees the change.
	 */
	static final String[] BEACON_UUIDS = {
			"7FE50C68-6698-4406-A533-0964848892A3",
			"2E7713C8-209E-11E6-BBA7-40F2E9CC23A2",
			"2E7713C8-209E-11E6-BBA7-40F2E9CC23A2",
	};

	static final String[] PARTNER_CODES = {
			"CXB",
			"GPER",
			"KEYCO",
	};

	static final String SERVICE_KEY = "SERVICE_KEY_PLACEHOLDER";
	static final String MESSAGE_KEY = "message";
	static final String SGIS_API_URL = "http://sgis.kostat.go.kr/OpenAPI2/";
	static final String BEACON_TYPE = "beacon";
	static final String MANAGER_MEMBER_TYPE = "MANAGER";
	static final int CODE_10001 = 10001;
	static final String CLIENT_MEMBER_TYPE = "CLIENT";
	static final int CODE_11001 = 11001;
	/**
	 * Name of the preferences file that GcmService uses for push registration state and location
	 * settings. CommonCache uses a different file.
	 */
	static final String PREFS_NAME = "mypref";
	static final int CODE_12001 = 12001;
	static final String LOCAL_DATA_KEY = "LOCAL_DATA";
	static final int CODE_13001 = 13001;
	/**
	 * 5 × 60 × 1000 = 300 000 ms. The product is computed in int and then widened to long, and it
	 * fits well within range.
	 */
	static final long FIVE_MINUTES_MS = 5 * 60 * 1000;
	static final int CODE_20001 = 20001;
	static final int ZERO = 0;
	static final int CODE_20002 = 20002;
	static final int ONE_K = 1;
	static final int CODE_10001_SECOND = 10001;
	static final int TWO_L = 2;
	static final int CODE_30001 = 30001;
	static final int CODE_17001 = 17001;
	static final int CODE_18001 = 18001;

	static final int ZERO_O = 0;
	static final int CODE_18001_SECOND = 18001;
	static final int ONE_P = 1;
	static final int CODE_18002 = 18002;
	static final int TWO_Q = 2;
	static final int CODE_30010 = 30010;
	static final int CODE_50002 = 50002;
	static final int THREE_R = 3;
	/**
	 * The TIMEOUT_ values are in milliseconds: 15 000, 5 000 and 60 000.
	 */
	static final int TIMEOUT_15S_MS = 15 * 1000;
	static final int CODE_50017 = 50017;
	static final int TIMEOUT_5S_MS = 5 * 1000;
	static final int CODE_60014 = 60014;
	static final int TIMEOUT_60S_MS = 60 * 1000;
	static final int CODE_60015 = 60015;
	static final int ZERO_V = 0;
	static final int CODE_60002 = 60002;
	static final int ONE_W = 1;
	static final int CODE_60003 = 60003;
	static final int TWO_X = 2;
	static final int CODE_50012 = 50012;
	static final int THREE_Y = 3;
	static final int CODE_50021 = 50021;
	static final int HUNDRED_Z = 100;
	static final int CODE_50022 = 50022;
	/**
	 * Because this is a constant false, the compiler leaves any if (DEBUG_FLAG) block out of the
	 * compiled code.
	 */
	static final boolean DEBUG_FLAG = false;
	static final int ZERO_A0 = 0;
	static final int CODE_50018 = 50018;
	static final String FIXED_PHRASE = "tmvkzhtkeoqkr";
	static final int TWENTY_B0 = 20;
	static final int CODE_70001 = 70001;
	static final int CODE_209 = 209;
	static final long FIVE_SECONDS_MS = 5 * 1000;
	static final int CODE_70002 = 70002;
	static final String NONE_STATUS = "NONE";
	static final int ZERO_D0 = 0;
	static final int CODE_70003 = 70003;
	static final String PERMIT_STATUS = "PERMIT";
	static final int ONE_E0 = 1;
	static final int CODE_70004 = 70004;
	static final String PENALTY_STATUS = "PENALTY";
	static final int TWO_F0 = 2;
	static final int CODE_70005 = 70005;
	static final String PERMIT_STATUS_ALT = "PERMIT";
	static final int THREE_G0 = 3;
	static final int CODE_70006 = 70006;
	static final String CATCHLOC_NAME = "CATCHLOC";
	static final int EIGHT_H0 = 8;
	static final int CODE_70007 = 70007;
	static final String DEFAULT_VALUE = "DEFAULT";
	static final int FOUR_I0 = 4;
	static final int ZERO_I1 = 0;
	static final String ADMIN_ROLE = "ADMIN";
	static final int FIVE_J0 = 5;
	static final int SEVENTEEN_J1 = 17;
	static final double SAMPLE_LATITUDE_K = 34.851127;
	static final int SIX_K0 = 6;
	static final int TWENTY_FOUR_K1 = 24;
	static final double SAMPLE_LONGITUDE_L = 124.247812;
	static final int SEVEN_L0 = 7;
	static final int EIGHTEEN_L1 = 18;
	static final double SAMPLE_LATITUDE_M = 38.643809;
	/**
	 * protected grants nothing beyond package access here, since Common is final and can have no
	 * subclasses.
	 */
	protected static final String ENCRYPTION_SECRET = "ENCRYPTION_SECRET_PLACEHOLDER";
	static final int TWENTY_EIGHT_M1 = 28;
	static final double SAMPLE_LONGITUDE_N = 131.301034;
	static final String CMS_API_URL = "https://cms.tracker.example/apis";
	static final int NINETEEN_N1 = 19;
	static final double SAMPLE_LATITUDE_O = 32.936209;
	/**
	 * GcmService.getSenderId returns this value until setSenderId stores a different one.
	 */
	static final String GCM_SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";
	static final int TWENTY_O1 = 20;
	static final double SAMPLE_LONGITUDE_P = 124.247812;
	static final int TWENTY_SIX_P1 = 26;
	static final double SAMPLE_LATITUDE_Q = 34.851127;
	/**
	 * Colors are #RRGGBB hex text: six digits, no alpha.
	 */
	static final String COLOR_GRAY_LIGHT = "#e7e7e7";
	static final int CODE_70006_SECOND = 70006;
	static final double SAMPLE_LONGITUDE_R = 128.477548;
	static final String COLOR_GRAY_DARK = "#8c8c8c";
	static final int CODE_70007_SECOND = 70007;
	static final String API_BASE_URL = "http://api.tracker.example";
	static final String COLOR_GREEN_LIGHT = "#bfe47a";
	static final int CODE_70008 = 70008;
	static final String CMS_API_URL_ALT = "https://cms.tracker.example/apis";
	static final String COLOR_GREEN = "#4eb70e";
	static final int MAX_COLOR_VALUE = 255;
	static final String API_BASE_URL_ALT = "http://api.tracker.example";
	static final String COLOR_DARK_GRAY = "#313131";
	static final int TWENTY_NINE_U1 = 29;
	static final String API_BASE_URL_SECOND = "http://api.tracker.example";
	static final int SIXTY_V0 = 60;
	static final String ATTACH_BASE_URL = "http://attach.files.example";
	static final int HUNDRED_W0 = 100;
	static final String SNS_INVITE_URL = "http://api.tracker.example/sns_invite.php";
	static final int FIFTY_X0 = 50;
	/**
	 * EMPTY_TEXT_Y and EMPTY_TEXT_Z alias EMPTY_TEXT and follow any change to it.
	 */
	static final String EMPTY_TEXT_Y = EMPTY_TEXT;
	static final int FIFTY_Y0 = 50;
	static final String EMPTY_TEXT_Z = EMPTY_TEXT;
	static final int FIFTY_Z0 = 50;
	/**
	 * Created once when Common is initialised and shared by every user. It is not final, so any
	 * class in the package can replace it, and no synchronization guards that.
	 */
	static ServerSettings SERVER_SETTINGS = new ServerSettings();
}
