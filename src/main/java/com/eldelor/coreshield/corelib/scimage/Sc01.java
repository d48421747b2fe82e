/*
 * Builds a single byte buffer by joining the RAWDATA arrays of Sc01Byte, Sc02Byte and Sc03Byte in
 * that order. It exposes the buffer both as a raw array and as a ByteArrayInputStream over those
 * same bytes.
 */
package com.eldelor.coreshield.corelib.scimage;

import java.io.ByteArrayInputStream;

public class Sc01 {
	
	private ByteArrayInputStream inputStream;
	private byte[] imageBuffer;
	
	public Sc01() {
		int sc01_size = Sc01Byte.RAWDATA.length;
		int sc02_size = Sc02Byte.RAWDATA.length;
		int sc03_size = Sc03Byte.RAWDATA.length;
		imageBuffer = new byte[sc01_size + sc02_size + sc03_size];
		System.arraycopy(
				Sc01Byte.RAWDATA, 
				0, 
				imageBuffer, 
				0, 
				sc01_size
		);
		// Each block starts where the previous one ended. For example, with sizes 100 and 50, this
		// block fills 100–149 and the third starts at 150.
		System.arraycopy(
				Sc02Byte.RAWDATA, 
				0, 
				imageBuffer, 
				0 + sc01_size, 
				sc02_size
		);
		System.arraycopy(
				Sc03Byte.RAWDATA, 
				0, 
				imageBuffer, 
				0 + sc01_size + sc02_size, 
				sc03_size
		);
		inputStream = new ByteArrayInputStream(imageBuffer);
	}

	/**
	 * ByteArrayInputStream wraps the array without copying, and this one stream object is returned
	 * on every call, so bytes read by one caller are not seen again by the next.
	 */
	public ByteArrayInputStream getInputStream() {
		return inputStream;
	}

	public byte[] getImageByte() {
		return imageBuffer;
	}
	
	
}
