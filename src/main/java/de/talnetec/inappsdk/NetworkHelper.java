/*
 * Reports whether the device has an active network that is connected or still connecting.
 */
package de.talnetec.inappsdk;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkHelper {

    final ConnectivityManager mConnectivityManager;

    public NetworkHelper(ConnectivityManager connectivityManager) {
        mConnectivityManager = connectivityManager;
    }

    /**
     * @return boolean Whether a network is connected or currently connecting
     */
    public boolean isNetworkConnectedOrConnecting() {
        NetworkInfo activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // No active network gives a null NetworkInfo, which is reported as false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

}
