package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Same as Scenario17 except levelA is 1, so keep ratio, code and extraA aligned with it.
 */
class InitEvent16Scenario18(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "KAYAAKU",
            feedCount = 2,
            levelA = 1,
            extraA = 2,
            ratio = 0.5,
            code = 1
        )
    }
}
