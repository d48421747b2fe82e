package kr.co.mivanex.gift.m.beacon;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dorletec.kbap.status.InitStatus;
import com.dorletec.kbap.status.ScanStartStatus;
import com.dorletec.kbap.status.ScanStatus;
import com.dorletec.kbap.status.ScanStopStatus;

import kr.co.mivanex.gift.m.R;
import kr.co.mivanex.gift.m.beacon.Constants.BLEStatus;

/**
 * Launched with a BLEStatus plus that phase's status object. It requests the missing permission or
 * asks to enable Bluetooth, then starts or stops KBapNotificationService and finishes.
 */
public class KBapPermissionCheckActivity extends AppCompatActivity {

    private static String TAG = "KBapPermissionCheckActivity";

    /**
     * Request codes matched in onActivityResult.
     */
    public int INTENT_REQUEST_BLUETOOTH_ENABLE = 0x701;
    public int INTENT_REQUEST_PERMISSION_SETTING = 0x702;

    /**
     * The phase that opened this screen. Permission and activity results branch on it, and the
     * request helpers overwrite it.
     */
    private BLEStatus mStatus = BLEStatus.Init;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_permission);

        Log.d("grs permission", "permissioncheck");
        /*
            Steps 1 : 먼저 퍼미션을 체크하고 퍼미션 Dialog 를 표시한다. (pos or neg)
         */

        // The phase is taken before permissions are asked, so their grant starts or stops as the
        // phase says; a screen opened without one (the page's toggle) keeps Init and starts.
        if (getIntent().hasExtra(Constants.INTENT_BLE_STATUS)) {
            mStatus = (BLEStatus) getIntent().getSerializableExtra(Constants.INTENT_BLE_STATUS);
        }

        if (Build.VERSION.SDK_INT >= 31) {
            if(!hasPermissions(this, Constants.getPERMISSIONS_S())) {
                requestPermissions(Constants.getPERMISSIONS_S(), Constants.REQUEST_ALL_PERMISSION);
                return;
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            if(!hasPermissions(this, Constants.getPERMISSIONS())) {
                requestPermissions(Constants.getPERMISSIONS(), Constants.REQUEST_ALL_PERMISSION);
                return;
            }
        }

        // If the extra is missing, this is null. No branch below runs, and the activity does not
        // finish by itself.
        mStatus = (BLEStatus) getIntent().getSerializableExtra(Constants.INTENT_BLE_STATUS);

        // Each phase reads its status from its own extra key.
        if (mStatus == BLEStatus.Init) {
            InitStatus status = (InitStatus) getIntent().getSerializableExtra(Constants.INTENT_BLE_INIT_STATUS);
            checkInitStatus(status);
        }

        if (mStatus == BLEStatus.Start) {
            ScanStartStatus status = (ScanStartStatus) getIntent().getSerializableExtra(Constants.INTENT_BLE_SCAN_START_STATUS);
            checkScanStartStatus(status);
        }

        if (mStatus == BLEStatus.Running) {
            ScanStatus status = (ScanStatus) getIntent().getSerializableExtra(Constants.INTENT_BLE_SCAN_STATUS);
            checkScanStatus(status);
        }

        if (mStatus == BLEStatus.Stop) {
            ScanStopStatus status = (ScanStopStatus) getIntent().getSerializableExtra(Constants.INTENT_BLE_SCAN_STOP_STATUS);
            checkScanStopStatus(status);
        }
    }


    /**
     * On API 31+, the enable-Bluetooth prompt needs BLUETOOTH_CONNECT, so that permission is
     * requested first. If it is granted, the service starts directly without asking to enable
     * Bluetooth. Any other status, including null, finishes at once.
     */
    private void checkInitStatus(InitStatus status) {
        if (status == InitStatus.INITIALIZE_FAILED_BLUETOOTH_DISABLED) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (Build.VERSION.SDK_INT >= 31) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    requestBTConnectPermission(BLEStatus.Init);
                    return;
                } else {
                    startActivityForResult(intent, INTENT_REQUEST_BLUETOOTH_ENABLE);
                }
            } else {
                startActivityForResult(intent, INTENT_REQUEST_BLUETOOTH_ENABLE);
            }
        } else if (status == InitStatus.INITIALIZE_FAILED_NOT_GRANTED_PERMISSION_SCAN) {
            requestBTScanPermission(BLEStatus.Init);
            return;
        } else {
            finish();
        }
    }

    private void checkScanStartStatus(ScanStartStatus status) {
        if (status == ScanStartStatus.SCAN_START_FAILED_BLUETOOTH_DISABLED) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (Build.VERSION.SDK_INT >= 31) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    requestBTConnectPermission(BLEStatus.Start);
                    return;
                } else {
                    startActivityForResult(intent, INTENT_REQUEST_BLUETOOTH_ENABLE);
                }
            } else {
                startActivityForResult(intent, INTENT_REQUEST_BLUETOOTH_ENABLE);
            }
        } else if (status == ScanStartStatus.SCAN_START_FAILED_NOT_GRANTED_PERMISSION_SCAN) {
            requestBTScanPermission(BLEStatus.Start);
            return;
        } else {
            finish();
        }
    }

    /**
     * Only the location and scan permission failures request anything. Other statuses leave the
     * activity open. mStatus is Running here, and the result handlers have no Running branch, so a
     * grant only finishes.
     */
    private final void checkScanStatus(ScanStatus status) {
        if (status == ScanStatus.SCAN_FAILED_NOT_GRANTED_PERMISSION_LOCATION) {
            requestLocationPermission(mStatus);
        } else if (status == ScanStatus.SCAN_FAILED_NOT_GRANTED_PERMISSION_BLE_SCAN) {
            requestBTScanPermission(mStatus);
        }
    }

    private final void checkScanStopStatus(ScanStopStatus status) {
        if (status == ScanStopStatus.SCAN_STOP_FAILED_BLUETOOTH_DISABLED) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (Build.VERSION.SDK_INT >= 31) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    requestBTConnectPermission(BLEStatus.Stop);
                    return;
                } else {
                    startActivityForResult(intent, INTENT_REQUEST_BLUETOOTH_ENABLE);
                }
            } else {
                startActivityForResult(intent, INTENT_REQUEST_BLUETOOTH_ENABLE);
            }
        } else if (status == ScanStopStatus.SCAN_STOP_FAILED_NOT_GRANTED_PERMISSION_SCAN) {
            requestBTScanPermission(BLEStatus.Stop);
            return;
        } else {
            finish();
        }
    }

    /**
     * Stores the phase before requesting, so the result handler knows what to start or stop.
     */
    private void requestLocationPermission(BLEStatus status) {
        mStatus = status;
        // Foreground location only, which KBAP checks: asked together with it, background location
        // is refused from API 30 and does not exist before API 29.
        String[] permission = new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };
        requestPermissions(permission, Constants.REQUEST_LOCATION_PERMISSION);
    }

    /**
     * BLUETOOTH_CONNECT is a runtime permission from API 31. It is requested only from API 31
     * branches.
     */
    private void requestBTConnectPermission(BLEStatus status) {
        mStatus = status;
        String[] permission = new String[] {
            Manifest.permission.BLUETOOTH_CONNECT
        };
        requestPermissions(permission, Constants.REQUEST_BT_CONNECT_PERMISSION);
    }

    private void requestBTScanPermission(BLEStatus status) {
        mStatus = status;
        String[] permission = new String[] {
            Manifest.permission.BLUETOOTH_SCAN
        };
        requestPermissions(permission, Constants.REQUEST_BT_SCAN_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        /*
            Steps 2 퍼미션 리스트를 퍼미션 Dailoag 로 전송한 후 사용자가 선택한 결과를
            onRequestPermissionsResult 로 콜백 받을 수가 있다.
            "사용자가 선택한 권한 결과를 체크한 후 권한 처리 결과를 사용자 정의 Enum 값으로 매핑한다".
         */

        if (requestCode == Constants.REQUEST_ALL_PERMISSION) {
            // 전체 퍼미션에 대한 결과를 처리한다.
            if (grantResults.length > 0) {
                // Every result must be granted. One denial, or an empty array from an interrupted
                // request, finishes without touching the service.
                Boolean result = true;
                for (int res : grantResults) {
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                    }
                }
                if (result) {
                    if (mStatus == BLEStatus.Init) {
                        // Permission 를 통과하였으므로 Init 로직 및 Scan 시작한다.
                        KBapNotificationService.getInstance().start();
                    } else if (mStatus == BLEStatus.Start) {
                        // Permission 를 통과하였으므로 Scan 시작로직에 대한 처리를 진행하자.
                        // 예시로 Foreground Service 를 시작한다.
                        KBapNotificationService.getInstance().start();
                    } else if (mStatus == BLEStatus.Stop) {
                        // Permission 를 통과하였으므로 Stop 로직을 체크하자.
                        KBapNotificationService.getInstance().stop();
                    }
                    // Permission Check Activity 를 종료시킨다.
                    finish();
                } else {
                    // 사용자가 권한 Permission 을 거부하였으므로 Permission Check Activity 를 종료한다.
                    finish();
                }
            } else {
                // 퍼미션 Dialog 에서 사용자가 모든 권한 체크를 해제하고 pos 버튼을 클릭했으니
                // 마찬가지로 사용자가 권한 Permission 을 거부하였으므로 Permission Check Activity 를 종료한다.
                finish();
            }
        } else if (requestCode == Constants.REQUEST_LOCATION_PERMISSION || requestCode == Constants.REQUEST_BT_CONNECT_PERMISSION || requestCode == Constants.REQUEST_BT_SCAN_PERMISSION || requestCode == Constants.REQUEST_PUSH_PERMISSION) {
            // 각각의 Individual 퍼미션에 대한 결과를 처리한다.
            if (grantResults.length > 0) {
                // Same rule for the single-permission codes. All four share this handling.
                Boolean result = true;
                for (int res : grantResults) {
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                    }
                }
                if (result) {
                    // Permission 를 통과하였으므로 해당 Permission 시작로직에 대한 처리를 진행하자.
                    if (mStatus == BLEStatus.Init) {
                        // Permission 를 통과하였으므로 Init 로직 및 Scan 시작한다.
                        KBapNotificationService.getInstance().start();
                    } else if (mStatus == BLEStatus.Start) {
                        // Permission 를 통과하였으므로 Scan 시작로직에 대한 처리를 진행하자.
                        // 예시로 Foreground Service 를 시작한다.
                        KBapNotificationService.getInstance().start();
                    } else if (mStatus == BLEStatus.Stop) {
                        // Permission 를 통과하였으므로 Stop 로직을 체크하자.
                        KBapNotificationService.getInstance().stop();
                    }
                    // Permission Check Activity 를 종료시킨다.
                    finish();
                } else {
                    // 사용자가 권한 Permission 을 거부하였으므로 Permission Check Activity 를 종료한다.
                    finish();
                }
            } else {
                // 퍼미션 Dialog 에서 사용자가 모든 권한 체크를 해제하고 pos 버튼을 클릭했으니
                // 마찬가지로 사용자가 권한 Permission 을 거부하였으므로 Permission Check Activity 를 종료한다.
                finish();
            }
        }
    }

    /**
     * The enable request acts only on RESULT_OK. The settings code acts whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*
            Steps 3 Bluetooth Disabled Case 및 경우 재설정한다.
         */
        if (requestCode == INTENT_REQUEST_BLUETOOTH_ENABLE && resultCode == RESULT_OK) {
            // Bluetooth 를 '허용'하였으므로 Permission Check Activity 를 종료한다.
            if (mStatus == BLEStatus.Init) {
                // Permission 및 Bluetooth 를 허용하였으므로 Init 로직 및 Scan 시작한다.
                KBapNotificationService.getInstance().start();
            } else if (mStatus == BLEStatus.Start) {
                // Permission 및 Bluetooth 를 허용하였으므로 Scan 시작로직을 처리한다.
                // 예시로 Foreground Service 를 시작한다.
                KBapNotificationService.getInstance().start();
            } else if (mStatus == BLEStatus.Stop) {
                // Permission 및 Bluetooth 를 허용하였으므로 Stop 로직을 처리한다.
                KBapNotificationService.getInstance().stop();
            }
        } else if (requestCode == INTENT_REQUEST_PERMISSION_SETTING) {
            // 환경설정에서 Permission 설정 변경 후 !
            // 환경설정에서 실제로 Permission 을 변경했을 경우에만 처리를 하고 아니면 ? 어떻게 이에 대한 처리를 할 것인가 ?
            // 이에 대한 처리는 아래와 같이 하면 된다.
            // Permission 설정 변경 후 !
            // 환경설정에서 Permission 을 변경했을 경우와 변경하지 않았을 경우에 대한 처리는
            // 처리된 이후에 다시 처리하지 말고 환경설정 설정에서 나왔을 때 바로 Permission 체크를 실행하는게 맞을 것으로 보인다.
            if (mStatus == BLEStatus.Init) {
                // Permission 및 Bluetooth 를 허용하였으므로 Init 로직 및 Scan 시작한다.
                KBapNotificationService.getInstance().start();
            } else if (mStatus == BLEStatus.Start) {
                // Permission 및 Bluetooth 를 허용하였으므로 Scan 시작로직을 처리한다.
                // 예시로 Foreground Service 를 시작한다.
                KBapNotificationService.getInstance().start();
            } else if (mStatus == BLEStatus.Stop) {
                // Permission 및 Bluetooth 를 허용하였으므로 Stop 로직을 처리한다.
                KBapNotificationService.getInstance().stop();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request code, so any activity that returns closes this screen.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the transition animation when this screen leaves.
        overridePendingTransition(0, 0);
    }

    /**
     * OK and Cancel share one listener, so the listener must check which button was pressed.
     */
    private void showAlert(String title, String msg, DialogInterface.OnClickListener okListener) {
        Log.d("grs showalert", "showAlert");
        AlertDialog.Builder tDialog = new AlertDialog.Builder(getApplicationContext());
        tDialog.setTitle(title);
        tDialog.setMessage(msg);
        tDialog.setPositiveButton("OK", okListener);
        tDialog.setNegativeButton("Cancel", okListener);
        tDialog.setCancelable(false);
        AlertDialog dialog = tDialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    public static String getTAG() {
        return TAG;
    }

    /**
     * Returns true when context is null or below API 23, and for an empty array. The loop keeps
     * going after a denial so every permission is logged.
     */
    public static boolean hasPermissions(@Nullable Context context, String[] permissions) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (String permission : permissions) {
                Log.e("grs hasPermission", "permission : " + permission + ", result : " + ActivityCompat.checkSelfPermission(context, permission));
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                }
            }
        }
        return result;
    }
}
