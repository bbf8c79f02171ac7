/*
 * Supplies a test order from buildTestOrder with "KAYAAKU", 2 and 2, leaving the remaining
 * parameters at their defaults.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

class TestOrderScenario1(private val mainActivity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return mainActivity.buildTestOrder("KAYAAKU", 2, 2)
    }
}
