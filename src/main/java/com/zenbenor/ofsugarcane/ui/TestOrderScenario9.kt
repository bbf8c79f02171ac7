/*
 * Supplies a test Kayaaku order from buildTestOrder; it differs from scenarios 7 and 8 only in the
 * third argument, 0.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

class TestOrderScenario9(private val activity: MainActivity) : () -> RealmOrder? {
    override fun invoke(): RealmOrder? {
        return activity.buildTestOrder("KAYAAKU", 3, 0, 0.0, 1, 1, 1, 0.0, 0)
    }
}
