// Stand-in for DreamSecurity's DSToolkit CMS EnvelopedData class (served by no registry); BouncyCastle's CMS does the work.
package com.dreamsecurity.dstoolkit.cms;

import com.dreamsecurity.dstoolkit.DSToolkit;
import com.dreamsecurity.dstoolkit.cert.X509Certificate;
import com.dreamsecurity.dstoolkit.exception.DSToolkitException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nsri.NSRIObjectIdentifiers;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.KeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.jcajce.JceAsymmetricKeyWrapper;

/**
 * A CMS EnvelopedData (RFC 5652): the content is encrypted with a fresh key of the named cipher
 * ("ARIA": ARIA-128-CBC), and that key with each recipient certificate's RSA public key (the
 * recipient named by issuer and serial number). Only the holder of a recipient's private key can
 * open it. The first argument is the caller's envelope
 * version (2 at the one caller); BouncyCastle sets the version from the recipients by RFC 5652.
 */
public class EnvelopedData {
	private final ASN1ObjectIdentifier m_oCipher;
	private final CMSEnvelopedDataGenerator m_oGenerator = new CMSEnvelopedDataGenerator();

	public EnvelopedData(int a_nVersion, String a_sCipher) throws DSToolkitException {
		if (!"ARIA".equals(a_sCipher)) {
			throw new DSToolkitException("unsupported cipher " + a_sCipher);
		}
		m_oCipher = NSRIObjectIdentifiers.id_aria128_cbc;
	}

	public void addRecipient(X509Certificate a_oCertificate) throws DSToolkitException {
		try {
			m_oGenerator.addRecipientInfoGenerator(new KeyTransRecipientInfoGenerator(a_oCertificate.getIssuerAndSerialNumber(),
					new JceAsymmetricKeyWrapper(a_oCertificate.getPublicKey()).setProvider(DSToolkit.getProvider())) {
			});
		} catch (Exception e) {
			throw new DSToolkitException(e);
		}
	}

	/** @return the DER encoding of the envelope */
	public byte[] generate(byte[] a_bContent) throws DSToolkitException {
		try {
			return m_oGenerator.generate(new CMSProcessableByteArray(a_bContent),
					new JceCMSContentEncryptorBuilder(m_oCipher, 128).setProvider(DSToolkit.getProvider()).build()).getEncoded();
		} catch (Exception e) {
			throw new DSToolkitException(e);
		}
	}
}
