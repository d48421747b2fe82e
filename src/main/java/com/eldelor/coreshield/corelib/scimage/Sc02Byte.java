package com.eldelor.coreshield.corelib.scimage;

/**
 * Would hold part 2 of the image that Sc01 joins; its bytes were never supplied, so it is empty and
 * that image stays incomplete.
 */
public class Sc02Byte
{
   public static final byte[] RAWDATA = new byte[0];
}
