/*
 * Supplies a test order like scenario 10, but with the second count set to 1 instead of 4.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

class TestOrderScenario13(private val mainActivity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return mainActivity.buildTestOrder("KAYAAKU", 4, 1, 0.0, 1, 1, 1, 0.0, 0)
    }
}
