package com.eldelor.coreshield.coremas;

import android.os.Environment;

/**
 * MAS 함수를 사용하는데 있어 필요한 전역변수를 관리하는 클래스
 */
public class MasComm {
	private static MasComm mObject = null;
	public final static String APP_MODULE = "MAS";

	/** Information 저장 경로 */
	public final static String FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/eldelor/COREShield";
	/** Information 저장 파일명 */
	public final static String SAVE_FILE_NAME = "/Info.txt";

	/** 회사 유니크값 */
	private int mSeq;
	/** 인증서 검증서버 URL */
	private String mUrl;
	/** AuthToken */
	private String mAuthToken;
	/**
	 * 바이패스 모드 설정값 "B" : 바이패스 활성 "D" : 바이패스 비활성
	 */
	private String mBypass;

	/**
	 * Get Instance
	 */
	public static MasComm getInst() {
		// Lazily creates the shared instance on first call.
		if (mObject == null) {
			mObject = new MasComm();
		}
		return mObject;
	}

	/**
	 * Constructor
	 */
	public MasComm() {
		// Defaults: empty token and bypass "B". mSeq starts at 0 and mUrl at null until set.
		mAuthToken = "";
		mBypass = "B";
	}

	/**
	 * 회사 유니크값 변경
	 * 
	 * @param seq
	 *            회사 유니크값
	 */
	public void setSeq(int seq) {
		mSeq = seq;
	}

	/**
	 * 회사 유니크값 반환
	 * 
	 * @return 회사 유니크값
	 */
	public int getSeq() {
		return mSeq;
	}

	/**
	 * AuthToken 변경
	 * 
	 * @param value
	 *            AuthToken
	 */
	public void setAuthToken(String value) {
		mAuthToken = value;
	}

	/**
	 * AuthToken 반환
	 * 
	 * @return AuthToken
	 */
	public String getAuthToken() {
		return mAuthToken;
	}

	/**
	 * 바이패스 모드 설정값 변경
	 * 
	 * @param value
	 *            "B" : 바이패스 활성 "D" : 바이패스 비활성
	 */
	public void setBypass(String value) {
		mBypass = value;
	}

	/**
	 * 바이패스 모드 설정값 반환
	 * 
	 * @return "B" : 바이패스 활성 "D" : 바이패스 비활성
	 */
	public String getBypass() {
		return mBypass;
	}

	/**
	 * 인증서 검증 서버 URL 설정
	 * 
	 * @param url
	 *            인증서 검증 서버 URL
	 */
	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * 인증서 검증 서버 URL 반환
	 * 
	 * @return 인증서 검증 서버 URL
	 */
	public String getUrl() {
		return mUrl;
	}
}
