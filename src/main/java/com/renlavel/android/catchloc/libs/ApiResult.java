/*
 * Holds one API call's outcome: success flag, code, messages and result data.
 */
package com.renlavel.android.catchloc.libs;

class ApiResult {
    String errorMessage;
    boolean isSuccess = false;
    String message = "";
    int resultCode = 0;
    String resultData = "";

    ApiResult() {
    }
}
