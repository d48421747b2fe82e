/*
 * Keeps the Activity given at construction and exposes it to same-package code through
 * getActivity, alongside the public constant FILE_SELECTED.
 */
package kr.co.mivanex.gift.m.handler;

import android.app.Activity;

public class UploadController {
    private Activity mActivity;
    public static final int FILE_SELECTED = 4;

    public UploadController(Activity activity) {
        this.mActivity = activity;
    }

    Activity getActivity() {
        return mActivity;
    }
}
