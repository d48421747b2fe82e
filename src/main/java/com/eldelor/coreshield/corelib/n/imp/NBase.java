package com.eldelor.coreshield.corelib.n.imp;

/**
 * One request to a site (SiteBase): the path added to the site's address, the data sent, the name
 * of the form parameter that carries it, and whether the site's cipher wraps the request and the
 * response.
 */
public abstract class NBase {

	public abstract String getRequsetUrl();

	public abstract Object getRequsetData();

	public abstract String getRequsetParam();

	public abstract boolean isRequsetEncryption();

	public abstract boolean isResponseDecryption();
}
