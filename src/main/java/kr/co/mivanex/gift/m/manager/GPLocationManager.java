/*
 * Fetches one location fix for the web page. requestLocationUpdate registers one shared listener
 * with both the network and GPS providers, and the first fix from either is passed to the page
 * callback as latitude and longitude. After that the listener is removed from every provider.
 * mWebView and locationCallback must be set before the request, because the request takes its
 * context from the web view and the listener reports through both.
 */
package kr.co.mivanex.gift.m.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.Date;

import kr.co.mivanex.gift.m.model.resVo.LocationResponse;
import kr.co.mivanex.gift.m.utils.GPDateUtil;
import kr.co.mivanex.gift.m.utils.Logger;
import kr.co.mivanex.gift.m.webView.HCGWebView;

public class GPLocationManager {
    /**
     * Supplies the context for the service and permission checks and receives the result. If it is
     * null, requestLocationUpdate throws before its try block.
     */
    public HCGWebView mWebView;
    public LocationManager locationManager;
    /**
     * Name of the page callback that receives the fix. It is read only when the fix arrives, so
     * changing it between the request and the fix changes where the result goes.
     */
    public String locationCallback;

    private static class SingletonHloder {
        private static final GPLocationManager instance = new GPLocationManager();
    }

    public static GPLocationManager getInstance() {
        return SingletonHloder.instance;
    }

    // 위치정보 가져오기 (권한이 없으면 요청하지 않음)
    public void requestLocationUpdate() {
        Logger.d("grs requestLocationUpdate", "requestLocationUpdate");
        locationManager = (LocationManager) mWebView.getContext().getSystemService(Context.LOCATION_SERVICE);

        try {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.NO_REQUIREMENT); // 정확도
            criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false); // 속도
            criteria.setCostAllowed(true);

            // With neither fine nor coarse permission the method returns without registering
            // anything and without calling the page back.
            if (ActivityCompat.checkSelfPermission(mWebView.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mWebView.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Zero time and zero distance ask for updates as often as possible. Both providers
            // share one listener, so whichever answers first is the one reported.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 위치가 갱신되면 불림. location 이 현재 위치를 담고있는 객체 logging.
    // 한번 받은 뒤 removeUpdates() 로 갱신을 중단함
    public LocationListener locationListener = new LocationListener() {
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.i("onStatusChanged : " + provider);
        }

        public void onProviderEnabled(String provider) {
            Logger.i("onProviderEnabled : " + provider);
        }

        public void onProviderDisabled(String provider) {
            Logger.i("onProviderDisabled :" + provider);
        }

        public void onLocationChanged(Location location) {
            Logger.i("onLocationChanged :" + location.toString());

            LocationResponse lr = new LocationResponse();
            lr.setCode("0000");

            // Providers other than GPS and network leave the info type empty.
            if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                lr.setInfo_type("GPS");
            } else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                lr.setInfo_type("NET");
            } else {
                lr.setInfo_type("");
            }

            lr.setLat(location.getLatitude() + "");
            lr.setLon(location.getLongitude() + "");
            // The timestamp is the time of handling, not the time the fix was taken.
            lr.setTimestamp(GPDateUtil.formatDate(new Date(), "yyyyMMddHHmmss"));

            Log.d("grs location", "onLocationChanged getLatitude : " + location.getLatitude());
            Log.d("grs location", "onLocationChanged getLongitude : " + location.getLongitude());

            // Only the two coordinates are sent, each as its decimal string form.
            mWebView.loadCallBack(locationCallback, location.getLatitude() + "", location.getLongitude() + ""); // 웹뷰로 return

            if (locationManager != null) { // location update 를 중단해줄 것 (한번 업데이트 후)
                // removeUpdates detaches this listener from both providers at once, ending the
                // single-fix request.
                locationManager.removeUpdates(locationListener);
            }
        }
    };

}
