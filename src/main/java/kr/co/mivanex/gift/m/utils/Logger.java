/*
 * Thin wrappers over android.util.Log that drop null messages and write only while
 * Constants.Common.isDebug is true. The two-argument forms take the caller's tag, while the
 * one-argument forms build a tag naming the calling file, method and line through getTag. Only the
 * d variants add "grs " to the front of the tag.
 */
package kr.co.mivanex.gift.m.utils;

import android.util.Log;

public class Logger {

    /**
     * Log.d.
     *
     * @param tag TAG
     * @param msg Message
     */
    public static void d(String tag, String msg) {
        // Null messages are dropped even when debug logging is on.
        if (msg == null)
            return;

        if (Constants.Common.isDebug) {
            Log.d("grs " + tag, msg);
        }
    }

    /**
     * Log.e.
     *
     * @param tag TAG
     * @param msg Message
     */
    public static void e(String tag, String msg) {
        if (msg == null)
            return;
        if (Constants.Common.isDebug) {
            Log.e(tag, msg);
        }
    }

    /**
     * Log.i.
     *
     * @param tag TAG
     * @param msg Message
     */
    public static void i(String tag, String msg) {
        if (msg == null)
            return;

        if (Constants.Common.isDebug) {
            Log.i(tag, msg);
        }
    }


    public static void w(String tag, String msg) {
        if (msg == null)
            return;

        if (Constants.Common.isDebug) {
            Log.w(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (msg == null)
            return;
        if (Constants.Common.isDebug) {
            Log.v(tag, msg);
        }
    }

    public static void d(String msg) {
        if (msg == null)
            return;

        if (Constants.Common.isDebug) {
            Log.d("grs " + getTag(), msg);
        }
    }

    public static void e(String msg) {
        if (msg == null)
            return;
        if (Constants.Common.isDebug) {
            Log.e(getTag(), msg);
        }
    }

    public static void i(String msg) {
        if (msg == null)
            return;

        if (Constants.Common.isDebug) {
            Log.i(getTag(), msg);
        }
    }

    /**
     * Log.w.
     *
     * @param msg Message
     */
    public static void w(String msg) {
        if (msg == null)
            return;

        if (Constants.Common.isDebug) {
            Log.w(getTag(), msg);
        }
    }

    /**
     * Log.v.
     *
     * @param msg Message
     */
    public static void v(String msg) {
        if (msg == null)
            return;

        if (Constants.Common.isDebug) {
            Log.v(getTag(), msg);
        }
    }

    /**
     * 이 메시지를 누가 호출했는지 알려주는 부가 정보
     *
     * @return "[DetailActivity.java > onCreate > #100] "
     */
    public static String getTag() {
        // Index 4 must be the frame of the code that called a one-argument Logger method, past the
        // frames of the stack walk itself, getTag and that Logger method. Calling getTag directly,
        // or through another wrapper, reports a different frame.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
        // Produces a tag such as "[MainActivity.java > onCreate > #42] ".
        return "[" + ste.getFileName() + " > " + ste.getMethodName() + " > #" + ste.getLineNumber() + "] ";
    }
}
