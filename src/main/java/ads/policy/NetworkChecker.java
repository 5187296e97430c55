/*
 * Reports whether any network known to ConnectivityManager is connected, checking each one in turn
 * and returning true at the first connected one. A null manager, a null network array, no
 * connected network, or any exception all give false.
 */
package ads.policy;

import app.base.StringDecoder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public class NetworkChecker {

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(StringDecoder.decode("", ""));
            if (cm != null) {
                Network[] networks = cm.getAllNetworks();
                if (networks == null) {
                    return false;
                }
                for (int i = 0; i < networks.length; i++) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(networks[i]);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
