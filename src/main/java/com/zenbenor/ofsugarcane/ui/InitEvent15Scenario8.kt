package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Three feeds with levelA 1 and extras at 1. The arguments match InitEvent16Scenario16.
 */
class InitEvent15Scenario8(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "KAYAAKU",
            feedCount = 3,
            levelA = 1,
            extraA = 1,
            extraB = 1,
            extraC = 1
        )
    }
}
