/*
 * Opens a list dialog of debug actions when the device is shaken, using the accelerometer.
 * initialize registers the shared instance as a sensor listener and starts an empty action list,
 * addButton appends titled actions, and each sensor event keeps the last two readings. A shake is
 * two consecutive readings that each differ from the one before by more than the threshold on at
 * least two axes, and it opens showDebuggingTool. The isShake flag blocks further dialogs until an
 * action, the close button or a failed show clears it. Dialogs open on the context most recently
 * given to initialize or setContext.
 */
package kr.co.mivanex.gift.m.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

import java.util.ArrayList;

import kr.co.mivanex.gift.m.model.GPDebugData;

/**
 * ++ 디버깅 버튼 Manager
 */

public class GPDebugManager implements SensorEventListener {

    /**
     * This field is static, so all callers share it; it is replaced by initialize and setContext
     * and must be able to host a dialog.
     */
    private static Context mContext;
    private SensorManager sensorManager;
    private float xPreviousAccel;
    private float yPreviousAccel;
    private float zPreviousAccel;
    private float xAccel;
    private float yAccel;
    private float zAccel;
    /**
     * Makes the first reading serve as its own previous value, so the first deltas are zero
     * instead of being measured from 0.
     */
    private boolean firstUpdate = true;
    /**
     * The per-axis change, in m/s², allowed between consecutive readings; at least two axes must
     * exceed it together.
     */
    private final float shakeThreshold = 6.0F;
    /**
     * Set by the first large change. A second consecutive large change opens the dialog, and a
     * calm reading clears the flag.
     */
    private boolean shakeInitiated = false;
    /**
     * True while a debug dialog is open, which stops repeated shakes from stacking dialogs.
     */
    private boolean isShake = false;

    /**
     * Created in initialize, so addButton, removeAllButtons and showDebuggingTool need initialize
     * to have run first. Calling initialize again discards buttons already added.
     */
    private ArrayList<GPDebugData> arrGPDebugData;

    static public GPDebugManager getInstance() {
        return GPDebugManager.SingletonHloder.instance;
    }

    public void initialize(Context context){
        mContext = context;
        if(sensorManager == null){
            sensorManager =  (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // Runs only while sensorManager is null, so repeated initialize calls never register
            // the listener twice.
            sensorManager.registerListener(GPDebugManager.SingletonHloder.instance, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }
        arrGPDebugData = new ArrayList<>();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void addButton(String title, GPDebugListener listener){
        GPDebugData gpDebugData = new GPDebugData(title, listener);
        arrGPDebugData.add(gpDebugData);
    }

    public void removeAllButtons() {
        arrGPDebugData.clear();
    }

    public void showDebuggingTool() {
        // Titles are copied in list order, so the index passed to the item click matches the same
        // GPDebugData entry.
        String[] items = new String[arrGPDebugData.size()];
        for( int i=0; i<arrGPDebugData.size(); i++){
            items[i] = arrGPDebugData.get(i).title;
        }
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Debug");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cleared before the action runs so that a later shake can reopen the tool.
                    isShake = false;
                    dialogInterface.dismiss();
                    if(arrGPDebugData.get(i).listener != null){
                        arrGPDebugData.get(i).listener.onClick();
                    }
                }
            });

            builder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    isShake = false;
                    dialog.dismiss();
                }
            });
            // Only the item and close handlers clear isShake, so the dialog is made non-cancelable
            // to stop it closing by back press with isShake still set.
            builder.setCancelable(false);
            builder.show();

        } catch (WindowManager.BadTokenException e) {
            // No dialog opened, so a later shake may try again.
            isShake = false;
            e.printStackTrace();
        }
    }

    // Sensor methods

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0], values[1] and values[2] hold the x, y and z acceleration.
        updateAccelParameters(event.values[0], event.values[1], event.values[2]);

        // For example, readings (0, 0, 9.8) then (7, 7, 9.8) give deltas of 7, 7 and 0, so two
        // axes exceed 6.0 and shakeInitiated becomes true. If the next reading is (0, 0, 9.8), two
        // axes move by 7 again and executeShakeAction runs.
        if ((!shakeInitiated) && isAccelerationChanged()) {
            shakeInitiated = true;
        } else if ((shakeInitiated) && isAccelerationChanged()) {
            executeShakeAction();
        } else if ((shakeInitiated) && (!isAccelerationChanged())) {
            // A small change ends the candidate shake, so a single jolt never opens the dialog.
            shakeInitiated = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Moves the current reading into the previous fields before storing the new one, so the deltas
     * always compare two consecutive events.
     */
    private void updateAccelParameters(float xNewAccel, float yNewAccel, float zNewAccel) {
        if (firstUpdate) {
            xPreviousAccel = xNewAccel;
            yPreviousAccel = yNewAccel;
            zPreviousAccel = zNewAccel;
            firstUpdate = false;
        } else {
            xPreviousAccel = xAccel;
            yPreviousAccel = yAccel;
            zPreviousAccel = zAccel;
        }
        xAccel = xNewAccel;
        yAccel = yNewAccel;
        zAccel = zNewAccel;
    }

    private boolean isAccelerationChanged() {
        float deltaX = Math.abs(xPreviousAccel - xAccel);
        float deltaY = Math.abs(yPreviousAccel - yAccel);
        float deltaZ = Math.abs(zPreviousAccel - zAccel);
        // A change on one axis alone is ignored; at least two of the three deltas must exceed the
        // threshold.
        return (deltaX > shakeThreshold && deltaY > shakeThreshold)
                || (deltaX > shakeThreshold && deltaZ > shakeThreshold)
                || (deltaY > shakeThreshold && deltaZ > shakeThreshold);
    }

    private void executeShakeAction() {
        // Returns early while a dialog is already showing, so continued shaking does not open a
        // second one.
        if(isShake){
            return;
        }
        isShake = true;
        showDebuggingTool();
    }


    public interface GPDebugListener{
        void onClick();
    }

    private static class SingletonHloder {
        private static final GPDebugManager instance = new GPDebugManager();
    }

}
