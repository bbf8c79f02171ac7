/*
 * Supplies a test order with all nine buildTestOrder arguments given. It matches scenarios 11–14
 * except for the second count, 4.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

class TestOrderScenario10(private val mainActivity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return mainActivity.buildTestOrder("KAYAAKU", 4, 4, 0.0, 1, 1, 1, 0.0, 0)
    }
}
