package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.utils.MyLog

/**
 * Periodic check callback: fetches product prices only when none are stored in Realm
 */
fun MainModelInitEventPeriodicCheck(
    mainModel: MainModel
): (Boolean) -> Unit {
    return { canContinue: Boolean ->
        if (canContinue) {
            val productPricesInRealm = RealmHelper.getInstance().findProductPriceAll()

            // Prices are fetched only when Realm holds none, so a periodic check never overwrites
            // stored prices.
            if (productPricesInRealm == null || productPricesInRealm.isEmpty()) {
                // Fetch prices if Realm is empty
                MyLog.e(Constant.TAG, "Periodic check: Product prices empty in Realm, fetching from server...")
                mainModel.getMachineProductPrice()
            }
        }
    }
}
