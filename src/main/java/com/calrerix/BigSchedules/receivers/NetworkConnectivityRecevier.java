/*
 * Reacts to system connectivity change broadcasts by checking the Wi-Fi and mobile network states.
 * When either one reports CONNECTED, it sends a broadcast named broadcast_network_connected to the
 * app's own package. Nothing is sent for disconnects or for other network types.
 */
package com.calrerix.BigSchedules.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectivityRecevier extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Detects network connectivity changes.
    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
      ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
          Context.CONNECTIVITY_SERVICE);

      // Each state stays null when the manager returns no info for that network type. The check
      // below then treats that type as not connected.
      android.net.NetworkInfo.State wifiState = null;
      android.net.NetworkInfo.State mobileState = null;
      if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
        wifiState = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
      }
      if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
        mobileState = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
      }

      // Either network being CONNECTED is enough, and a state such as CONNECTING does not count.
      if ((wifiState != null && android.net.NetworkInfo.State.CONNECTED == wifiState)
          || (mobileState != null && android.net.NetworkInfo.State.CONNECTED == mobileState)) {
        final Intent broadcast = new Intent("broadcast_network_connected");
        // setPackage limits delivery to receivers inside that package.
        broadcast.setPackage("com.calrerix.BigSchedules");
        context.sendBroadcast(broadcast);
      }
    }
  }

}
