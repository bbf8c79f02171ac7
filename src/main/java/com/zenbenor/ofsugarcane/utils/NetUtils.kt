/*
 * Reports connectivity and signal strength through ConnectivityManager and WifiManager. activeInfo
 * is the shared check: the active network counts only while it is connected, so isNetworkAvailable
 * and getNetworkState give the same answer. The mobile level scales as 4 → 5, 3 → 3, 2 → 2, 1 → 1
 * and 0 → 0, because integer division drops the remainder.
 */
package com.zenbenor.ofsugarcane.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.SignalStrength

/**
 * Network type and signal level for the status bar. Levels run from 0 to 5; Ethernet counts as
 * Wi-Fi.
 */
@Suppress("DEPRECATION")
object NetUtils {

    const val NETWORK_NONE = 0
    const val NETWORK_WIFI = 1
    const val NETWORK_MOBILE = 2

    private fun connectivity(context: Context) =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun activeInfo(context: Context): NetworkInfo? =
        connectivity(context).activeNetworkInfo?.takeIf { it.isConnected }

    fun isNetworkAvailable(context: Context): Boolean = activeInfo(context) != null

    /**
     * If the device has no network of this type, the info is null and the result is false.
     */
    fun isEthernetConnected(context: Context): Boolean =
        connectivity(context).getNetworkInfo(ConnectivityManager.TYPE_ETHERNET)?.isConnected == true

    fun isWifiConnected(context: Context): Boolean =
        connectivity(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnected == true

    /** Wi-Fi RSSI mapped onto 0..5. */
    fun getNetworkWifiLevel(context: Context): Int {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Six levels make calculateSignalLevel return a value from 0 to 5.
        return WifiManager.calculateSignalLevel(wifi.connectionInfo.rssi, 6)
    }

    /** The mobile level (0..4) scaled onto 0..5, so a full signal shows as full bars. */
    fun getNetworkLevel(signalStrength: SignalStrength): Int = signalStrength.level * 5 / 4

    fun getNetworkState(context: Context): Int {
        // There is no active network, or it is not connected.
        val info = activeInfo(context) ?: return NETWORK_NONE
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET -> NETWORK_WIFI
            else -> NETWORK_MOBILE
        }
    }
}
