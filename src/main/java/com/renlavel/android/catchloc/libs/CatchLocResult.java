/*
 * Public call result: ok flag, code, code serial, message and extra message.
 */
package com.renlavel.android.catchloc.libs;

public class CatchLocResult {
    public String Code = "";
    public int CodeSn = 0;
    public boolean IsOk = false;
    public String Message = "";
    public String ExtMessage;
}
