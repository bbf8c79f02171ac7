package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Four feeds at levelA 3 with extras at 1. Only levelA changes between Scenario10 and Scenario14.
 */
class InitEvent16Scenario11(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "KAYAAKU",
            feedCount = 4,
            levelA = 3,
            extraA = 1,
            extraB = 1,
            extraC = 1
        )
    }
}
