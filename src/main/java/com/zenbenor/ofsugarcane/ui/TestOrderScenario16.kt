/*
 * Supplies a test order with the same trailing arguments as scenario 10, but with counts 3 and 1.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

class TestOrderScenario16(private val mainActivity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return mainActivity.buildTestOrder("KAYAAKU", 3, 1, 0.0, 1, 1, 1, 0.0, 0)
    }
}
