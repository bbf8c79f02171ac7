package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Builds a KAYAAKU order with two feeds and levelA 0. Each invoke calls buildTestOrder again, and
 * nothing is cached here.
 */
class InitEvent15Scenario20(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "KAYAAKU",
            feedCount = 2,
            levelA = 0
        )
    }
}
