package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Two feeds at levelA 2 with all three extras at 1. The arguments match InitEvent15Scenario3.
 */
class InitEvent16Scenario3(private val activity: MainActivity) : () -> RealmOrder {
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
