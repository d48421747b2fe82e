/*
 * Encrypts a file to a mount path with a key, and decrypts it back to bytes, through
 * FileEncryption using the Context given at construction. fileEncryption validates the flag first
 * and returns false instead of throwing. fileDecryption returns null when the library throws.
 */
package com.eldelor.coreshield.corelib.util.crypto.eldelor;

import android.content.Context;

import com.eldelor.coreshield.corelib.util.CLog;
import com.eldelor.wizsign.sdk.FileEncryption;

import java.io.File;

public class CKSignFileCrypto
{
	public static final int TYPE_01 = 0;		// source file must exist and be non-empty
    public static final int TYPE_02 = 1;		// no source file check

	private Context mContext;

	public CKSignFileCrypto(Context a_oContext)
	{
		mContext = a_oContext;
	}

	public boolean fileEncryption(int a_nFlag, String a_sKey, String a_sSrcPath, String a_sMountPath)
	{
		FileEncryption fe = new FileEncryption();

		CLog.i("encrypt_flag = " + a_nFlag);
		// Only whether a key was given is logged, never its value.
		CLog.i("hash = " + (a_sKey != null ? "****" : null));
		CLog.i("src_path = " + a_sSrcPath);
		CLog.i("dst_path = " + a_sMountPath);

		boolean bSuccess = true;

		try
		{
			// TYPE_01 passes only for an existing file longer than zero bytes, TYPE_02 always
			// passes, and any other flag fails without calling the library.
			if( a_nFlag == TYPE_01 )
			{
				File fileCheck = new File(a_sSrcPath);

				if( fileCheck.exists() )
				{
					long length = fileCheck.length();

					if( !(length > 0) )
					{
						bSuccess = false;
					}
				}
				else
				{
					bSuccess = false;
				}
			}
			else if( a_nFlag == TYPE_02 )
			{
			}
			else
			{
				bSuccess = false;
			}

			if( bSuccess )
			{
				// The flag itself, 0 or 1, is also handed to the library.
				fe.doEncrypt(mContext, a_sSrcPath, a_sMountPath, a_sKey, a_nFlag);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bSuccess = false;
		}

		// True means validation passed and doEncrypt returned without throwing.
		return bSuccess;
	}

	public byte[] fileDecryption( String a_sSrcPath, String a_sMountPath )
	{
		FileEncryption fe = new FileEncryption();

		byte[] btRet = null;

		try
		{
			btRet = fe.doDecrypt(mContext, a_sSrcPath, a_sMountPath);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return btRet;
	}
}
