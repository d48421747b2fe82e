/*
 * Seals text for the holder of one fixed certificate by building CMS EnvelopedData with the
 * DSToolkit library, then returns the result as Base64. The recipient certificate is embedded as a
 * constant and parsed again on every call. This class only encrypts; opening the result needs the
 * certificate holder's private key.
 */
package com.eldelor.coreshield.corelib.util.crypto.dream;

import com.dreamsecurity.dstoolkit.DSToolkit;
import com.dreamsecurity.dstoolkit.cert.X509Certificate;
import com.dreamsecurity.dstoolkit.cms.EnvelopedData;
import com.dreamsecurity.dstoolkit.exception.DSToolkitException;
import com.dreamsecurity.dstoolkit.util.Base64;

/**
 * @Description   : CoreShield SDK Xsign Library Class - Cert PlainText
 */
public class CXSIGN
{
	/**
	 * Base64 DER of the single recipient's X.509 certificate; replacing it changes who can decrypt
	 * the output.
	 */
	private final String SERVER_AUTH = "MIICLzCCAZigAwIBAgIBATANBgkqhkiG9w0BAQUFADBTMQswCQYDVQQGEwJLUjEWMBQGA1UE" + 
                                       "ChMNRHJlYW1zZWN1cml0eTERMA8GA1UECxMITWFnaWNTU08xGTAXBgNVBAMTEHd3dy5kYXRh" + 
                                       "Y29yZS5jb20wHhcNMTMxMDEwMDQzNzA1WhcNMjMxMDEwMDQzNzA1WjBTMQswCQYDVQQGEwJL" + 
                                       "UjEWMBQGA1UEChMNRHJlYW1zZWN1cml0eTERMA8GA1UECxMITWFnaWNTU08xGTAXBgNVBAMT" + 
                                       "EHd3dy5kYXRhY29yZS5jb20wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAMQYWRGGXXxV" + 
                                       "sHmetExO9YUtv6u/2u1MuLoZpLMXlROjNOTsrUu3+dxQhyTcD31jHUzmQhUFE/Eh74vwrIFf" + 
                                       "lhmlO33Qo+GbwN+CttkBgNZv37j8s97S47pzLdmIHKn2q1sTL5lIFz3sZehxNnntowyjCNIb" + 
                                       "pxpJ1WxBz/+V8BtJAgMBAAGjEzARMA8GA1UdDwECAP8EBAMCBSAwDQYJKoZIhvcNAQEFBQAD" + 
                                       "gYEAMUpCPlQH6ZbouRsCkUrjMB/8jgXizdJvAEAHD0CX6deDfzzrHjQ5MNl0YUd8OSh+ks8W" + 
                                       "X16a2S45KOXG1okrc66klHRsPMCqml4a3jLbbLcBChL9Q1IFSH6h6jAXGO42DIDKO1UT2gg8" + 
                                       "JcPLX+f1VITpxmsi4DU7AmXU+yBWtNg=";

	/*******************************************************************************************
    * 서버 인증서를 수신자로 하여 평문을 EnvelopedData(ARIA)로 암호화하고 Base64로 반환한다.
    * 평문이 null 이거나 비어 있으면 null 을 반환한다.
    ****************************************************************************************** */
	public String encryption( String plainText ) throws DSToolkitException, Exception
	{
		String valueEncrypt = null;
		if( plainText != null && plainText.length() > 0 )
		{
			// The toolkit is initialised on every call, before any toolkit object is built, with
			// the current directory as its argument.
			DSToolkit.init(".");
			Base64 b64Encoder = new Base64();
			// Decoding or parsing errors propagate to the caller as exceptions, unlike the
			// null-returning ciphers in the crypto package.
			X509Certificate certificate = new X509Certificate(b64Encoder.decode(SERVER_AUTH));
			EnvelopedData envelopedData = new EnvelopedData(2, "ARIA");
			// The content is encrypted with ARIA, and its key is wrapped only for this one
			// certificate.
			envelopedData.addRecipient(certificate);
			
			// getBytes uses the platform default charset, so the receiver must decode the
			// plaintext with the same charset.
			byte[] encrypted = envelopedData.generate(plainText.getBytes() );
			valueEncrypt = b64Encoder.encode(encrypted);
		}
		return valueEncrypt;
	}
}
