package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Two feeds at levelA 1 with extras at 1. The arguments are the same as Scenario15 in this group.
 */
class InitEvent16Scenario4(private val activity: MainActivity) : () -> RealmOrder {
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
