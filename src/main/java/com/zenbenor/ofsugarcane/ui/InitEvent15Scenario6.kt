package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Starts the three-feed series at levelA 3, matching feedCount, with all three extras set to 1.
 */
class InitEvent15Scenario6(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "KAYAAKU",
            feedCount = 3,
            levelA = 3,
            extraA = 1,
            extraB = 1,
            extraC = 1
        )
    }
}
