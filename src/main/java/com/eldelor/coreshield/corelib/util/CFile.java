package com.eldelor.coreshield.corelib.util;

import java.io.File;

/**
 * File helpers of the integrity checks.
 */
public class CFile {
	public boolean checkExist(String a_sPath) {
		return new File(a_sPath).exists();
	}
}
