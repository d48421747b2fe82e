// Stand-in for DreamSecurity's DSToolkit certificate class (served by no registry); BouncyCastle reads the certificate.
package com.dreamsecurity.dstoolkit.cert;

import com.dreamsecurity.dstoolkit.DSToolkit;
import com.dreamsecurity.dstoolkit.exception.DSToolkitException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * An X.509 certificate read from its DER bytes: the issuer, serial number and public key that an
 * envelope's recipient needs. Like a BER reader it leaves the extensions alone: the library's server
 * certificate encodes its critical flag as a two-byte BOOLEAN, which the strict certificate parsers
 * of the JDK and BouncyCastle refuse.
 */
public class X509Certificate {
	private final IssuerAndSerialNumber m_oIssuerAndSerial;
	private final PublicKey m_oPublicKey;

	public X509Certificate(byte[] a_bEncoded) throws DSToolkitException {
		try {
			ASN1Sequence oCertificate = (ASN1Sequence) new ASN1InputStream(a_bEncoded, true).readObject();
			ASN1Sequence oTbs = ASN1Sequence.getInstance(oCertificate.getObjectAt(0));
			// TBSCertificate: [0] version, serialNumber, signature, issuer, validity, subject, subjectPublicKeyInfo, ...
			m_oIssuerAndSerial = new IssuerAndSerialNumber(X500Name.getInstance(oTbs.getObjectAt(3)),
					ASN1Integer.getInstance(oTbs.getObjectAt(1)).getValue());
			SubjectPublicKeyInfo oKeyInfo = SubjectPublicKeyInfo.getInstance(oTbs.getObjectAt(6));
			m_oPublicKey = KeyFactory.getInstance(oKeyInfo.getAlgorithm().getAlgorithm().getId(), DSToolkit.getProvider())
					.generatePublic(new X509EncodedKeySpec(oKeyInfo.getEncoded()));
		} catch (Exception e) {
			throw new DSToolkitException(e);
		}
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return m_oIssuerAndSerial;
	}

	public PublicKey getPublicKey() {
		return m_oPublicKey;
	}
}
