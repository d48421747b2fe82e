package com.eldelor.coreshield.corelib.exposure;

import org.json.JSONObject;

/**
 * Receives the result of a background operation (PBase).
 */
public interface PListener {
	void OnResult(JSONObject a_oResult);
}
