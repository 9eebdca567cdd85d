/*
 * Describes the device's current connection type and SIM carrier as strings for log records.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    /**
     * Returns "NETWORK_NONE" when there is no connectivity service or no available active network.
     * Otherwise the answer is "WiFi" if the Wi-Fi network is connected or connecting, an empty
     * string if the Wi-Fi entry has no state, and "Mobile" in every other case, so any active
     * non-Wi-Fi link is reported as "Mobile".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String strNetworkType = "NETWORK_NONE";
        if (connectivityManager == null) {
            return strNetworkType;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            strNetworkType = "Mobile";
            NetworkInfo extraInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (extraInfo != null) {
                NetworkInfo.State state = extraInfo.getState();
                if (state != null) {
                    if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                        strNetworkType = "WiFi";
                    }
                } else {
                    strNetworkType = "";
                }
            }
        }
        return strNetworkType;
    }

    public static String getCarrierName(Context context) {
        // Returns the SIM operator name as TelephonyManager reports it.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
    }
}
