package com.alnolix.pclservice;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * This class provides static utilities methods to deal with internet connections.
 */
class NetworkUtils {

   /**
    * Get current network capabilities
    *
    * @param connectivityManager
    * @return NetworkCapabilities or <code>null</code> if network is not found
    */
   private static NetworkCapabilities getNetworkCapabilities(ConnectivityManager connectivityManager) {
      if (connectivityManager == null) {
         return null;
      }
      // getActiveNetwork() requires API 23, so this helper is only reached from the M+ branches.
      Network activeNetwork = connectivityManager.getActiveNetwork();
      if (activeNetwork == null) {
         return null;
      }
      return connectivityManager.getNetworkCapabilities(activeNetwork);
   }

   /**
    * Lets you know if you are connected or not to a network.
    *
    * @param context Activity context
    * @return <code>true</code> if you are connected to a network.
    */
   public static boolean isConnected(Context context) {
      ConnectivityManager connectivityManager =
         (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityManager == null) {
         return false;
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         NetworkCapabilities networkCapabilities;
         networkCapabilities = getNetworkCapabilities(connectivityManager);
         // Any of these transports counts as connected. Capabilities of the active network only,
         // so a non-default network is ignored.
         return networkCapabilities != null && (
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
               networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
               networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
               networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) ||
               networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) ||
               networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
               networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)

         );
      } else {
         NetworkInfo info = connectivityManager.getActiveNetworkInfo();
         // Before API 23 only the active network's NetworkInfo is consulted.
         return (info != null && info.isConnected());
      }

   }


   /**
    * Check if at least one network with the provided type is connected (API 21+)
    *
    * @param connectivityManager the connectivity manager
    * @param networkType         the network type
    * @return <code>true</code> if at least one network with the provided type is connected
    */
   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   private static boolean isConnected(ConnectivityManager connectivityManager, int networkType) {
      // getAllNetworks() needs API 21. A network that vanishes between listing and lookup may
      // throw, and it is skipped.
      for (Network network : connectivityManager.getAllNetworks()) {
         try {
            NetworkInfo info = connectivityManager.getNetworkInfo(network);
            if (info != null && info.getType() == networkType && info.isConnected()) {
               return true;
            }
         } catch (NullPointerException e) {
            // Skip this network
         }
      }
      return false;
   }

   /**
    * Lets you know if you are connected to mobile network or not.
    *
    * @param context Activity context
    * @return <code>true</code> if you are connected to mobile network.
    */
   public static boolean isMobileConnected(Context context) {
      ConnectivityManager connectivityManager = (ConnectivityManager)
         context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityManager == null) {
         return false;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         NetworkCapabilities networkCapabilities = getNetworkCapabilities(connectivityManager);
         return networkCapabilities != null &&
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
      } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
         NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
         return networkInfo != null && networkInfo.isConnected();
      }
      return isConnected(connectivityManager, ConnectivityManager.TYPE_MOBILE);
   }

   /**
    * Lets you know if you are connected to wifi network or not.
    *
    * @param context Activity context
    * @return <code>true</code> if you are connected to wifi network.
    */
   public static boolean isWifiConnected(Context context) {
      ConnectivityManager connectivityManager =
         (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityManager == null) {
         return false;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         NetworkCapabilities networkCapabilities = getNetworkCapabilities(connectivityManager);
         // Wi-Fi Aware is counted as Wi-Fi here, but not in isMobileConnected.
         return networkCapabilities != null && (
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
               networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
         );
      } else {
         // This covers API 21 and 22. Callers below API 21 would reach getAllNetworks(), which
         // that API level lacks.
         return isConnected(connectivityManager, ConnectivityManager.TYPE_WIFI);
      }
   }
}
