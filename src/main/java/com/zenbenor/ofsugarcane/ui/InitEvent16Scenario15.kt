package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Two feeds at levelA 1 with all extras at 1. The arguments match Scenario4 in both event groups.
 */
class InitEvent16Scenario15(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "KAYAAKU",
            feedCount = 2,
            levelA = 1,
            extraA = 1,
            extraB = 1,
            extraC = 1
        )
    }
}
