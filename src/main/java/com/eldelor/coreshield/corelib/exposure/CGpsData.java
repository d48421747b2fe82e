package com.eldelor.coreshield.corelib.exposure;

/**
 * One location found by CGps: the provider that found it, its coordinates and its address ("" when
 * none is known).
 */
public class CGpsData {
	public String m_sType;
	public double m_dLatitude;
	public double m_dLongitude;
	public String m_sAddress;
}
