package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Builds two cups at productSuccessNum 2 with all three coupon values at 1. This is the highest
 * productSuccessNum of the two-cup series run by Scenario3 to Scenario5.
 */
class InitEvent15Scenario3(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            payType = "KAYAAKU",
            productNum = 2,
            productSuccessNum = 2,
            couponRewardTypeId = 1,
            couponFreeQuantity = 1,
            couponMinimumQuantity = 1
        )
    }
}
