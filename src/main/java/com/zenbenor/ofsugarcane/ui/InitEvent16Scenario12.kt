package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Four feeds at levelA 2 with extras A, B and C at 1, the middle step of the four-feed series.
 */
class InitEvent16Scenario12(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "KAYAAKU",
            feedCount = 4,
            levelA = 2,
            extraA = 1,
            extraB = 1,
            extraC = 1
        )
    }
}
