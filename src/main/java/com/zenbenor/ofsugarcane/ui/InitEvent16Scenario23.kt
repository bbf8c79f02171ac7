package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Three feeds at levelA 3 with extraB 2 and extraC left at its default. The arguments match
 * InitEvent15Scenario23.
 */
class InitEvent16Scenario23(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "KAYAAKU",
            feedCount = 3,
            levelA = 3,
            extraA = 1,
            extraB = 2
        )
    }
}
