package kr.co.mivanex.gift.m;

import android.app.Application;

import kr.co.mivanex.gift.m.manager.GPCryptManager;
import kr.co.mivanex.gift.m.utils.Constants;

/**
 * The application: keeps itself for code that has no context of its own (the beacon service and
 * its notifications) and sets up request signing with the app's API user and key.
 */
public class MainApplication extends Application {
    private static MainApplication application;

    public static MainApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        GPCryptManager.getInstance().initCrypto(getString(Constants.Common.API_USER), getString(Constants.Common.API_KEY));
    }
}
