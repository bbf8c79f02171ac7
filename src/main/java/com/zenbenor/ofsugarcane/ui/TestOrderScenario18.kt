/*
 * Supplies a test order with the same tail as scenario 17, but with the second count lowered to 1.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

class TestOrderScenario18(private val mainActivity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return mainActivity.buildTestOrder("KAYAAKU", 2, 1, 0.0, 2, 0, 0, 0.5, 1)
    }
}
