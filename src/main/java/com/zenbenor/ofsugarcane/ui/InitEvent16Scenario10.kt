package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Starts the four-feed series at levelA 4, equal to feedCount, with extras A, B and C at 1.
 */
class InitEvent16Scenario10(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "KAYAAKU",
            feedCount = 4,
            levelA = 4,
            extraA = 1,
            extraB = 1,
            extraC = 1
        )
    }
}
