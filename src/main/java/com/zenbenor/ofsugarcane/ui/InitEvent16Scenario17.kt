package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * The only case shown that passes ratio 0.5 and code 1, together with extraA 2 and no extraB or
 * extraC.
 */
class InitEvent16Scenario17(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            specNo = "KAYAAKU",
            feedCount = 2,
            levelA = 2,
            extraA = 2,
            ratio = 0.5,
            code = 1
        )
    }
}
