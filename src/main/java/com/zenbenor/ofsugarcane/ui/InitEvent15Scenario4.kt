package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Same as Scenario3 except levelA is 1, so only that argument should differ between them.
 */
class InitEvent15Scenario4(private val activity: MainActivity) : () -> RealmOrder {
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
