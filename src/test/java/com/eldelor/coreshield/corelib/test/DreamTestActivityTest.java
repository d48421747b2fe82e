/*
 * Types text into DreamTestActivity, presses encrypt and parses the Base64 result as a CMS
 * EnvelopedData. It then checks the cipher and the single recipient against the certificate
 * embedded in CXSIGN.
 */
package com.eldelor.coreshield.corelib.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.eldelor.coreshield.corelib.util.crypto.dream.CXSIGN;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.nsri.NSRIObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Base64;

import kr.co.mivanex.gift.m.R;

@RunWith(RobolectricTestRunner.class)
public class DreamTestActivityTest {
	/** Empty text only asks for some; typed text becomes an ARIA envelope for the server's certificate. */
	@Test
	public void encryptsTypedTextForTheServerCertificate() throws Exception {
		DreamTestActivity activity = Robolectric.setupActivity(DreamTestActivity.class);
		EditText input = activity.findViewById(R.id.META);
		EditText result = activity.findViewById(R.id.aboutSpecial2);

		activity.findViewById(R.id.aboutSpecial1).performClick();
		// Idles the main looper so that any posted toast is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("암호화에 필요한 문자열을 입력 해주세요", ShadowToast.getTextOfLatestToast());
		assertEquals("", result.getText().toString());

		input.setText("비밀 메모 2024");
		activity.findViewById(R.id.aboutSpecial1).performClick();
		// A successful encrypt clears the input field.
		assertEquals("", input.getText().toString());
		// The result field holds Base64 of DER CMS; anything else makes this constructor throw.
		CMSEnvelopedData envelope = new CMSEnvelopedData(Base64.getDecoder().decode(result.getText().toString()));
		assertEquals(NSRIObjectIdentifiers.id_aria128_cbc.getId(), envelope.getEncryptionAlgOID());
		// the recipient is CXSIGN's embedded certificate, named by its issuer and serial number
		Field cert = CXSIGN.class.getDeclaredField("SERVER_AUTH");
		cert.setAccessible(true);
		// The certificate's outer SEQUENCE has TBSCertificate first; inside it, index 1 is the
		// serial and index 3 the issuer, which holds when the explicit version tag sits at index
		// 0.
		ASN1Sequence tbs = ASN1Sequence.getInstance(((ASN1Sequence) new ASN1InputStream(
				Base64.getDecoder().decode((String) cert.get(new CXSIGN())), true).readObject()).getObjectAt(0));
		assertEquals(1, envelope.getRecipientInfos().size());
		// The recipient is looked up by issuer and serial number, so a match shows the key was
		// wrapped for that certificate.
		assertNotNull(envelope.getRecipientInfos().get(new KeyTransRecipientId(X500Name.getInstance(tbs.getObjectAt(3)),
				ASN1Integer.getInstance(tbs.getObjectAt(1)).getValue())));
	}
}
