package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Builds two feeds at levelA 2 with all three extras at 1. This is the highest levelA of the
 * two-feed series run by Scenario3 to Scenario5.
 */
class InitEvent15Scenario3(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "KAYAAKU",
            feedCount = 2,
            levelA = 2,
            extraA = 1,
            extraB = 1,
            extraC = 1
        )
    }
}
