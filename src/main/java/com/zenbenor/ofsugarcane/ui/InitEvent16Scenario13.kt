package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Four feeds at levelA 1 with all three extras at 1. Only levelA differs from Scenario12.
 */
class InitEvent16Scenario13(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "KAYAAKU",
            feedCount = 4,
            levelA = 1,
            extraA = 1,
            extraB = 1,
            extraC = 1
        )
    }
}
