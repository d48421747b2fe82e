// Stand-in for the SnapTag camera SDK view (vendor SDK, not served; a camera device): reports ready once shown and detects nothing.
package com.snaptag.cameramodule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;

public class STCameraView extends FrameLayout {

    public interface OnDetectResultListener {
        void getDetectResult(JsonObject jsonObject);
    }

    public interface OnReadyCameraListener {
        void readyToCameraView();
    }

    private boolean ready;

    public STCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setApiKey(String imageKey, String goodsKey) {
    }

    public void setDetectListener(OnDetectResultListener listener) {
    }

    public void setReadyCameraListner(OnReadyCameraListener listener) {
        post(() -> {
            ready = true;
            listener.readyToCameraView();
        });
    }

    public boolean isReadyDetectFlag() {
        return ready;
    }

    public void setStartFlash(boolean on) {
    }

    public void setStartZoom(float value) {
    }

    public void setFlash(boolean on) {
    }

    public void setZoom(float value) {
    }

    public void stDetectStart() {
    }

    public void stDetectStop() {
    }
}
