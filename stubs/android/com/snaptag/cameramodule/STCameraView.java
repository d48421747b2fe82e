// Stand-in for the SnapTag camera SDK view (vendor SDK, not served; a camera device): reports ready once shown and passes on the detection results given to it while detecting.
package com.snaptag.cameramodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.gson.JsonObject;

public class STCameraView extends View {

    public interface OnDetectResultListener {
        void getDetectResult(JsonObject jsonObject);
    }

    public interface OnReadyCameraListener {
        void readyToCameraView();
    }

    private boolean ready;
    private boolean detecting;
    private OnDetectResultListener detectListener;

    public STCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setApiKey(String imageKey, String goodsKey) {
    }

    public void setDetectListener(OnDetectResultListener listener) {
        detectListener = listener;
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
        detecting = true;
    }

    public void stDetectStop() {
        detecting = false;
    }

    /** What the camera reads: passed to the detect listener while detection runs, else dropped. */
    public void detect(JsonObject result) {
        if (detecting && detectListener != null) {
            detectListener.getDetectResult(result);
        }
    }
}
