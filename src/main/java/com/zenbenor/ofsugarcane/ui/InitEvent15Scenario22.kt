package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Builds the FREE counterpart of Scenario21 with levelA lowered to 0 and one feed.
 */
class InitEvent15Scenario22(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "FREE",
            feedCount = 1,
            levelA = 0
        )
    }
}
