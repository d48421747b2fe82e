package com.eldelor.coreshield.coremas;

import org.json.JSONObject;

/**
 * Receives the results of {@link MasAuth#start}: a JSON object with "resultCode" and "resultMsg".
 */
public interface ICoreMasListener {
	void onCoreMasResult(JSONObject result);
}
