/*
 * Tracks the device's connection type and signal level and reports each change to a callback on
 * the main thread. startMonitoring registers a connectivity callback for internet-capable networks
 * and a telephony signal-strength listener, then takes an initial reading; stopMonitoring
 * unregisters both. Both sources write the shared currentNetworkType and currentSignalLevel
 * fields. Every update ends in notifyCallback, which posts the current pair, and Ethernet is
 * reported as Wi-Fi.
 */
package com.zenbenor.ofsugarcane.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import android.util.Log

class NetworkMonitor(private val context: Context, private val callback: NetworkChangeCallback) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val telephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    /**
     * Whichever thread reports a change, onNetworkChanged is delivered through this handler on the
     * main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Kept so stopMonitoring can unregister the same instance; it is null while not monitoring.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var phoneStateListener: PhoneStateListener? = null
    /**
     * Holds the level of the active network: Wi-Fi and Ethernet updates set it, mobile signal
     * events set it only while neither is active, and mobile updates in updateNetworkState keep
     * the previous value.
     */
    private var currentSignalLevel = 0
    private var currentNetworkType = NetUtils.NETWORK_NONE

    interface NetworkChangeCallback {
        /**
         * networkType is a NetUtils network constant and signalLevel the stored level, for example
         * 5 for Ethernet.
         */
        fun onNetworkChanged(networkType: Int, signalLevel: Int)
    }

    /**
     * Pair each call with stopMonitoring: a second call overwrites the stored callback and
     * listener, so only the latest pair can be unregistered.
     */
    fun startMonitoring() {
        Log.e("NetworkMonitor", "Starting network monitoring")

        // 监听网络连接变化（WiFi/移动数据/以太网）
        setupNetworkCallback()

        // 监听移动信号强度变化
        setupSignalStrengthListener()

        // 初始状态检测
        updateNetworkState()
    }

    fun stopMonitoring() {
        Log.e("NetworkMonitor", "Stopping network monitoring")

        networkCallback?.let {
            try {
                // Unregistering throws if the callback is not registered; the error is only
                // logged, and the reference is still cleared below.
                connectivityManager.unregisterNetworkCallback(it)
            } catch (e: Exception) {
                Log.e("NetworkMonitor", "Error unregistering callback: ${e.message}")
            }
        }
        networkCallback = null

        phoneStateListener?.let {
            telephonyManager.listen(it, PhoneStateListener.LISTEN_NONE)
        }
        phoneStateListener = null
    }

    private fun setupNetworkCallback() {
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            // Each event recomputes the whole state instead of using the given network, so losing
            // one network while another is up reports the remaining one.
            override fun onAvailable(network: Network) {
                Log.e("NetworkMonitor", "Network available: $network")
                updateNetworkState()
            }

            override fun onLost(network: Network) {
                Log.e("NetworkMonitor", "Network lost: $network")
                updateNetworkState()
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                Log.e("NetworkMonitor", "Network capabilities changed")
                updateNetworkState()
            }
        }

        // Only networks with the internet capability trigger these callbacks.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        connectivityManager.registerNetworkCallback(request, networkCallback!!)
    }

    private fun setupSignalStrengthListener() {
        phoneStateListener = object : PhoneStateListener() {
            // Updates only the signal level, and only while the active network is not Wi-Fi or
            // Ethernet; the network type stays as the last updateNetworkState set it.
            override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
                super.onSignalStrengthsChanged(signalStrength)

                val level = NetUtils.getNetworkLevel(signalStrength)
                Log.e("NetworkMonitor", "Signal strength changed: $level")

                // Ethernet also sets NETWORK_WIFI, so this covers both. For example, on Wi-Fi at
                // level 3 a mobile event of level 1 is dropped and 3 stays.
                if (currentNetworkType == NetUtils.NETWORK_WIFI) return
                currentSignalLevel = level
                notifyCallback()
            }
        }

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
    }

    private fun updateNetworkState() {
        when {
            // Ethernet is checked first, so a device with both Ethernet and Wi-Fi reports the
            // fixed level 5.
            NetUtils.isEthernetConnected(context) -> {
                currentNetworkType = NetUtils.NETWORK_WIFI // 以太网作为WiFi处理
                currentSignalLevel = 5 // 以太网固定为满格信号
                Log.e("NetworkMonitor", "Network: Ethernet (LAN)")
            }

            NetUtils.isWifiConnected(context) -> {
                currentNetworkType = NetUtils.NETWORK_WIFI
                currentSignalLevel = NetUtils.getNetworkWifiLevel(context)
                Log.e("NetworkMonitor", "Network: WiFi, Level: $currentSignalLevel")
            }

            else -> {
                // Right after leaving Wi-Fi, the stored level is still the Wi-Fi one until the
                // next signal-strength event.
                currentNetworkType = NetUtils.getNetworkState(context)
                Log.e(
                    "NetworkMonitor",
                    "Network: Mobile ($currentNetworkType), Level: $currentSignalLevel"
                )
            }
        }

        // This notifies even when nothing changed, so the callback can get repeated identical
        // pairs.
        notifyCallback()
    }

    private fun notifyCallback() {
        // The fields are read when the runnable runs, not when it is posted, so two quick updates
        // can both deliver the later pair.
        mainHandler.post {
            callback.onNetworkChanged(currentNetworkType, currentSignalLevel)
        }
    }
}
