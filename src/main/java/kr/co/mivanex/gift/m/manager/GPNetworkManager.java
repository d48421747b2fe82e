/*
 * Answers questions about the device's active network: which Wi-Fi or mobile network it is, and
 * whether the active connection is Wi-Fi, mobile or either. Each check asks ConnectivityManager
 * for the active network, using NetworkCapabilities from Android M onward and the older
 * NetworkInfo type before that. getNetworkSSID also records the Wi-Fi name, IP and MAC address in
 * public fields of the shared instance, but only on the M-and-later Wi-Fi path. The two connection
 * checks are static and keep no state.
 */
package kr.co.mivanex.gift.m.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class GPNetworkManager {
    private static volatile GPNetworkManager instance = null;

    /**
     * The nested holder creates the single instance on the first call.
     */
    public static GPNetworkManager getInstance() {
        return SingletonHloder.instance;
    }

    private static class SingletonHloder {
        private static final GPNetworkManager instance = new GPNetworkManager();
    }


    // 현재 접속한 네트워크의 ssid 가져오기
    public String ssid = "";
    /**
     * Written only by getNetworkSSID on Android M and later over Wi-Fi. The IP is the decimal text
     * of the packed integer that WifiInfo returns, not a dotted address. Other paths leave the
     * last values in place.
     */
    public String ipAddress = "";
    public String macAddress = "";

    /**
     * Returns an empty string when there is no connectivity service or no active network, or when
     * the active network is neither Wi-Fi nor cellular. For cellular it returns the active
     * network's extra info rather than an SSID.
     */
    public String getNetworkSSID(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String netName = "";

        // getActiveNetwork and NetworkCapabilities exist only from Android M, so older versions
        // fall back to the NetworkInfo type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mConnectivityManager != null) {
                NetworkCapabilities networkCapabilities = mConnectivityManager.getNetworkCapabilities(mConnectivityManager.getActiveNetwork());
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo mWifi = wifiManager.getConnectionInfo();
                        List<WifiConfiguration> mWifiManager = wifiManager.getConfiguredNetworks();
                        // The SSID comes from the configured network whose id matches the current
                        // connection. From Android 10 an app without system rights gets an empty
                        // configured list, so with no match the connection itself names the network.
                        for (int i = 0; i < mWifiManager.size(); i++) {
                            WifiConfiguration config = mWifiManager.get(i);
                            // Matching is by network id; the first configuration with the current
                            // id wins and the loop stops.
                            if (config.networkId == mWifi.getNetworkId()) {
                                netName = config.SSID;
                                ssid = netName;
                                ipAddress = String.valueOf(mWifi.getIpAddress());
                                macAddress = mWifi.getMacAddress();
                                break;
                            }
                        }
                        if (TextUtils.isEmpty(netName)) {
                            netName = mWifi.getSSID();
                            ssid = netName;
                            ipAddress = String.valueOf(mWifi.getIpAddress());
                            macAddress = mWifi.getMacAddress();
                        }
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        // Even on M and later, the cellular name comes from the older
                        // NetworkInfo's extra info.
                        NetworkInfo mMobile = mConnectivityManager.getActiveNetworkInfo();
                        netName = mMobile.getExtraInfo();
                    }
                }
            }
        } else {
            // This path fills only the return value and leaves ssid, ipAddress and macAddress
            // untouched.
            if (mConnectivityManager != null) {
                NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        netName = wifiInfo.getSSID();
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        NetworkInfo mMobile = mConnectivityManager.getActiveNetworkInfo();
                        netName = mMobile.getExtraInfo();
                    }
                }
            }
        }
        return netName;
    }


    // 현재 네트워크 연결 상태 체크
    public static boolean isWIFIConnected(final Context context) {
        // True only when the active network has the Wi-Fi transport, or on older versions is of
        // Wi-Fi type. The empty cellular branches fall through to false, as does a missing service
        // or a missing active network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    }
                }
            }
        } else {
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only for an active cellular network that is not also Wi-Fi, so a network reporting both
     * transports counts as Wi-Fi and gives false here.
     */
    public static boolean isMOBILEConnected(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    }
                }
            }
        } else {
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.getType() != ConnectivityManager.TYPE_WIFI
                            && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * An active network of any other transport, such as Ethernet, makes both checks and this
     * method false. Each check queries the service again, so the two calls may see different
     * states if the network changes between them.
     */
    public boolean isNetworkConnected(final Context context) {
        if (isWIFIConnected(context) || isMOBILEConnected(context)) {
            return true;
        }

        return false;
    }
}
