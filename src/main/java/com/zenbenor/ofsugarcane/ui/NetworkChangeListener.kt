/*
 * Passes each network change to the activity so it can update its network display, then logs
 * whether the new type means no connection or a connection at the given signal level.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.NetUtils
import com.zenbenor.ofsugarcane.utils.NetworkMonitor

class NetworkChangeListener(private val activity: MainActivity) : NetworkMonitor.NetworkChangeCallback {
    override fun onNetworkChanged(networkType: Int, signalLevel: Int) {
        MyLog.e(Constant.TAG, "Network changed: type=$networkType, level=$signalLevel")
        // The UI is updated before the type check, so the disconnected state is shown as well.
        activity.updateNetworkUI(networkType, signalLevel)
        if (networkType == NetUtils.NETWORK_NONE) {
            MyLog.e(Constant.TAG, "No network connection")
        } else {
            MyLog.e(Constant.TAG, "Connected - Type: $networkType, Signal: $signalLevel")
        }
    }
}
