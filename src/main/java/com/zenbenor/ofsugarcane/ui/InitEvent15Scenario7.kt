package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Three feeds with levelA 2 and extras A, B and C at 1. Only levelA differs from Scenario6.
 */
class InitEvent15Scenario7(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "KAYAAKU",
            feedCount = 3,
            levelA = 2,
            extraA = 1,
            extraB = 1,
            extraC = 1
        )
    }
}
