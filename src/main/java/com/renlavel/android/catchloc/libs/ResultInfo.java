package com.renlavel.android.catchloc.libs;

/**
 * Outcome of a registration call.
 */
class ResultInfo {
    boolean success = false;
}
