/*
 * Abstract SiteBase subtype whose only addition is a getLibVersion() that subclasses must supply.
 */
package com.eldelor.coreshield.corelib.site.imp;

import android.content.Context;

public abstract class LibSiteBase extends SiteBase {
	
	public LibSiteBase(Context context) {
		super(context);
	}

	public abstract String getLibVersion();

}
