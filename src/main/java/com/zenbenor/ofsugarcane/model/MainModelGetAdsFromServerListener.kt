/*
 * Builds the callback for an ads sync. On success and on failure alike, it reads the active ads
 * from Realm and hands them to onAdsLoaded, so the flag changes only the log line.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.Ads
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.utils.MyLog

/**
 * Handles ads sync completion by passing the active ads stored in Realm to the caller
 */
fun MainModelGetAdsFromServerListener(onAdsLoaded: ((List<Ads>) -> Unit)?): (Boolean) -> Unit {
    return { success: Boolean ->
        if (success) {
            MyLog.e(Constant.TAG, "✓ Ads sync completed")
            val ads = RealmHelper.getInstance().findActiveAds()
            onAdsLoaded?.invoke(ads)
        } else {
            // Callers still receive the ads already in Realm. A null onAdsLoaded leaves both
            // branches doing nothing but logging and reading.
            MyLog.e(Constant.TAG, "⚠ Ads sync had issues, using cached data")
            val ads = RealmHelper.getInstance().findActiveAds()
            onAdsLoaded?.invoke(ads)
        }
    }
}
