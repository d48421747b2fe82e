// Stand-in for DreamSecurity's DSToolkit entry class (served by no registry); the toolkit's work is done by BouncyCastle.
package com.dreamsecurity.dstoolkit;

import com.dreamsecurity.dstoolkit.exception.DSToolkitException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Provider;

/**
 * init() readies the provider every toolkit class works through. The folder it is given (the
 * toolkit's settings) holds nothing this stand-in needs.
 */
public class DSToolkit {
	private static Provider s_oProvider;

	public static synchronized void init(String a_sConfigPath) throws DSToolkitException {
		if (s_oProvider == null) {
			s_oProvider = new BouncyCastleProvider();
		}
	}

	/** The provider made by init(); init() must have been called. */
	public static synchronized Provider getProvider() throws DSToolkitException {
		if (s_oProvider == null) {
			throw new DSToolkitException("DSToolkit.init() was not called");
		}
		return s_oProvider;
	}
}
