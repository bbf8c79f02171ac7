package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Two cups at productSuccessNum 2 with no coupon values passed, so buildTestOrder's own defaults
 * apply to the rest.
 */
class InitEvent16Scenario1(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            payType = "KAYAAKU",
            productNum = 2,
            productSuccessNum = 2
        )
    }
}
