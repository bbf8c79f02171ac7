/*
 * Forwards each received ads list to the activity's handleAdsUpdate on the UI thread, so the
 * handler may touch views.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.Ads

// Ads list callback
class AdsListCallback(private val mainActivity: MainActivity) : (List<Ads>) -> Unit {
    override fun invoke(adsList: List<Ads>) {
        mainActivity.runOnUiThread {
            mainActivity.handleAdsUpdate(adsList)
        }
    }
}
