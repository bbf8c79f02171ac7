package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Two feeds at levelA 2 with no extras passed, so buildTestOrder's own defaults apply to the rest.
 */
class InitEvent16Scenario1(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "KAYAAKU",
            feedCount = 2,
            levelA = 2
        )
    }
}
