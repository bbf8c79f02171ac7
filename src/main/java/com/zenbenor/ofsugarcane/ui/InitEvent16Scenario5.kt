package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Two feeds at levelA 0 with extras A, B and C at 1. The arguments match InitEvent15Scenario5.
 */
class InitEvent16Scenario5(private val activity: MainActivity) : () -> RealmOrder {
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
