// Stand-in for DreamSecurity's DSToolkit exception class (served by no registry).
package com.dreamsecurity.dstoolkit.exception;

public class DSToolkitException extends Exception {
	public DSToolkitException(String a_sMessage) {
		super(a_sMessage);
	}

	public DSToolkitException(Throwable a_oCause) {
		super(a_oCause);
	}
}
