package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Like Scenario1 but with rate 4.5, the only rate override shown. The Double value lets fractional
 * amounts be tested.
 */
class InitEvent16Scenario2(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "KAYAAKU",
            feedCount = 2,
            levelA = 2,
            rate = 4.5
        )
    }
}
