package com.eldelor.coreshield.coremas;

import android.content.Context;

import com.eldelor.coreshield.coremas.core.crypt.CryptEldeLorFile;

/**
 * EldeLorFile 관리 Class.
 */
public class MasFileCrypt {
	/** 일반 파일 암호화 시 설정하는 Flag. encrypt 함수에 사용 */
	static public final int FLAG_FILE = 0;
	/**
	 * txt 파일 암호화 시 설정하는 Flag. encrypt 함수에 사용
	 */
	static public final int FLAG_TEXT = 1;

	/**
	 * 파일을 암호화 한다.
	 * 
	 * @param context
	 *            {@link Context}
	 * @param strInFilePath
	 *            입력 파일 경로 및 파일명
	 * @param strOutFileName
	 *            출력 암호화 된 파일명
	 * @param strPassword
	 *            암호화 할 파일의 비밀번호
	 * @param nFlag
	 *            {@link #FLAG_FILE} 또는 {@link #FLAG_TEXT} <BR>
	 *            FLAG_TEXT : 사용자가 직접 타이핑한 Text 경우 사용
	 * @return 성공시 true, 실패시 false
	 */
	public boolean encrypt(Context context, String strInFilePath,
			String strOutFileName, String strPassword, int nFlag) {
		// A new helper per call, so nothing is kept between calls.
		CryptEldeLorFile cryptFile = new CryptEldeLorFile();
		// nFlag is passed through unchecked; values other than FLAG_FILE or FLAG_TEXT reach the
		// helper as given.
		return cryptFile.encrypt(context, strInFilePath, strOutFileName,
				strPassword, nFlag);
	}

	/**
	 * 암호화된 Text, 파일을 복호화 하는 Methods
	 * 
	 * @param context
	 *            {@link Context}
	 * @param strInPath
	 *            입력 암호화 된 파일 경로 또는 파일명
	 * @param strPassword
	 *            비밀번호
	 * @return 복호화된 데이터
	 */
	public byte[] decrypt(Context context, String strInPath, String strPassword) {
		CryptEldeLorFile cryptFile = new CryptEldeLorFile();
		// Returns whatever the helper yields; no result check is done here.
		return cryptFile.decrypt(context, strInPath, strPassword);
	}
}
