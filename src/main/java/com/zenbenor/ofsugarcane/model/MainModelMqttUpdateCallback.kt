package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.utils.MyLog

/**
 * Callback for the machine info request
 */
fun MainModelMqttUpdateCallback(
    mainModel: MainModel
): (Boolean) -> Unit {
    // Prices and ads depend on the machine info saved first; on failure nothing is fetched.
    return { success: Boolean ->
        if (success) {
            // Machine info loaded, now fetch prices and ads
            mainModel.getMachineProductPrice()

            // Ads come back from Realm even when the sync fails, so the screen always gets a list,
            // possibly empty.
            mainModel.getAdsFromServer { ads ->
                MyLog.e(Constant.TAG, "📥 MQTT ads update complete - ${ads.size} ads")
                // Only this callback passes the ads on. A failed machine info load leaves the
                // screen's current ads as they were.
                mainModel.mMainVM.handleAdsUpdate(ads)
            }

        }
    }
}
