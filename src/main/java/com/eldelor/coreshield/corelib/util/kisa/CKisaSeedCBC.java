/*
 * Encrypts and decrypts strings with SEED in CBC mode, using the key and IV held by CryptoBase.
 * encryption feeds plaintext bytes through process in 128-byte chunks, appends the output of
 * close, and Base64-encodes the result. decryption reverses this and trims the final block by its
 * padding byte. Each call re-initialises the one SEEDCBC instance (mode 1 to encrypt, 0 to
 * decrypt). Null or empty input, or a caught exception, yields null.
 */
package com.eldelor.coreshield.corelib.util.kisa;

import android.util.Base64;

import com.eldelor.coreshield.corelib.util.crypto.CryptoBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.kisa.SEEDCBC;

public class CKisaSeedCBC extends CryptoBase
{
	private SEEDCBC m_oSeedcbc = null;

	public CKisaSeedCBC(final byte[] a_bKey, final byte[] a_bIV)
	{
		super(a_bKey, a_bIV);
		m_oSeedcbc = new SEEDCBC();
	}

	@Override
	public String encryption(String a_sPlain)
	{
		String sEncryption = null;
		if( a_sPlain != null && a_sPlain.length() > 0 )
		{
			int nRead = -1;
			int nLen  = 0;

			byte[] inBuf  = new byte[ 128 ];
			// 144 = 128 + 16 leaves room for one extra cipher block beyond a full input chunk.
			byte[] outBuf = new byte[ 144 ];

			ByteArrayInputStream bais = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			try
			{
				bais = new ByteArrayInputStream( a_sPlain.getBytes() );

				m_oSeedcbc.init( 1, super.getKey(), super.getIv() ); // CBC 암호화 초기화

				while( ( nRead = bais.read( inBuf ) ) > -1 )
				{
					// process writes from offset 0 each time, and nLen keeps the count from the
					// last chunk, because close appends its tail right after that output.
					nLen = m_oSeedcbc.process( inBuf, 0, nRead, outBuf, 0 );
					baos.write( outBuf, 0, nLen );
				}

				// close writes its bytes starting at outBuf[nLen] and returns their count, so
				// exactly that many are copied from that offset.
				if( ( nRead = m_oSeedcbc.close( outBuf, nLen ) ) > -1 ) // CBC 암호화 종료
				{
					byte[] btArTemp = new byte[nRead];

					System.arraycopy( outBuf, nLen, btArTemp, 0, nRead );

					baos.write( btArTemp, 0, nRead );
				}

				// Base64.DEFAULT adds line breaks; Base64.decode in decryption accepts them.
				sEncryption = Base64.encodeToString( baos.toByteArray(), Base64.DEFAULT );
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if( bais != null )
				{
					try
					{
						bais.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				try
				{
					baos.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}

		return sEncryption;
	}

	@Override
	public String decryption(String a_sEncryption)
	{
		String sPlain = null;
		if( a_sEncryption != null && a_sEncryption.length() > 0 )
		{
			int nRead = -1;
			int nLen = 0;

			byte[] inBuf  = new byte[ 144 ];
			byte[] outBuf = new byte[ 160 ]; // the block held back by process() and the whole final block of close()

			// Base64.decode and the init below run outside the try, so malformed Base64 throws to
			// the caller instead of returning null.
			ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode( a_sEncryption, Base64.DEFAULT ));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			m_oSeedcbc.init( 0, super.getKey(), super.getIv() ); // CBC 복호화 초기화

			try
			{
				while( ( nRead = bais.read( inBuf ) ) > -1 )
				{
					nLen = m_oSeedcbc.process( inBuf, 0, nRead, outBuf, 0 );
					baos.write( outBuf, 0, nLen );
				}

				// With a final block whose last byte is 4, nTail is 16 - 4 = 12, so 12 plaintext
				// bytes are kept starting at outBuf[nLen].
				if( ( nRead = m_oSeedcbc.close( outBuf, nLen ) ) > -1 ) // CBC 복호화 종료
				{
					// last byte of the final block holds the padding length
					int nTail = 16 - outBuf[nLen+(16-1)];

					// Only the first nTail bytes of this buffer are filled and written.
					byte[] btArTemp = new byte[16];

					System.arraycopy( outBuf, nLen, btArTemp, 0, nTail );

					baos.write( btArTemp, 0, nTail );
				}

				// Decoded with the platform default charset, matching getBytes in encryption.
				sPlain = baos.toString();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					bais.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				try
				{
					baos.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return sPlain;
	}
}
