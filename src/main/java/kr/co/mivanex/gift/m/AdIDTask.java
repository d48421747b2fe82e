package kr.co.mivanex.gift.m;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import kr.co.mivanex.gift.m.manager.GPPreferenceManager;
import kr.co.mivanex.gift.m.utils.Logger;

/**
 * Looks up the advertising ID off the main thread and stores it as the ADID of GPPreferenceManager.
 * The stored value is "" when ad tracking is limited or the lookup fails.
 */
public class AdIDTask extends AsyncTask<String, Integer, String> {

    private Context context;

    public AdIDTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // check if user has opted out of tracking
            if (adInfo.isLimitAdTrackingEnabled()) {
                Log.d("grs ADID", "did not found GAID... sorry");
                return "";
            }
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        // adInfo stays null when getAdvertisingIdInfo throws, so a failed lookup also ends as "".
        if (adInfo != null) {
            return adInfo.getId();
        } else {
            Log.d("grs ADID", "AdvertisingIdClient is null");
            return "";
        }
    }

    @Override
    protected void onPostExecute(String adID) {
        Logger.e(getClass().getSimpleName() + " Preference set ADID=" + adID);
        GPPreferenceManager.getInstance(context).setADID(adID);
    }

}
