/*
 * Supplies a test order with all nine buildTestOrder arguments given. It uses counts 2 and 2 and a
 * different tail from scenario 10.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

class TestOrderScenario17(private val mainActivity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return mainActivity.buildTestOrder("KAYAAKU", 2, 2, 0.0, 2, 0, 0, 0.5, 1)
    }
}
