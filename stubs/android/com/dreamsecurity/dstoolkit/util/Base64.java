// Stand-in for DreamSecurity's DSToolkit Base64 codec (served by no registry); the JDK's codec does the work.
package com.dreamsecurity.dstoolkit.util;

/** Standard Base64; decode() also takes text broken into lines. */
public class Base64 {
	public byte[] decode(String a_sText) {
		return java.util.Base64.getMimeDecoder().decode(a_sText);
	}

	public String encode(byte[] a_bData) {
		return java.util.Base64.getEncoder().encodeToString(a_bData);
	}
}
