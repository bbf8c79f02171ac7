package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Builds a single-cup FREE order with productSuccessNum 1. The arguments match
 * InitEvent16Scenario21, so edit both together.
 */
class InitEvent15Scenario21(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            payType = "FREE",
            productNum = 1,
            productSuccessNum = 1
        )
    }
}
