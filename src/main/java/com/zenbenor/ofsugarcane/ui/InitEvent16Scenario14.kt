package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Ends the four-feed series at levelA 0 while keeping extras A, B and C at 1.
 */
class InitEvent16Scenario14(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "KAYAAKU",
            feedCount = 4,
            levelA = 0,
            extraA = 1,
            extraB = 1,
            extraC = 1
        )
    }
}
