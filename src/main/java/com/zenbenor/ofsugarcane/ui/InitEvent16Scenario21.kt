package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * FREE order with one feed at levelA 1. The arguments match InitEvent15Scenario21.
 */
class InitEvent16Scenario21(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "FREE",
            feedCount = 1,
            levelA = 1
        )
    }
}
