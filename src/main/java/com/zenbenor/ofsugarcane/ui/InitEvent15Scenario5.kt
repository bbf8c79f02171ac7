package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Ends the two-feed series at levelA 0 with extras A, B and C each at 1.
 */
class InitEvent15Scenario5(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "KAYAAKU",
            feedCount = 2,
            levelA = 0,
            extraA = 1,
            extraB = 1,
            extraC = 1
        )
    }
}
