package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Ends the three-cup series at productSuccessNum 0 with the three coupon values each at 1.
 */
class InitEvent15Scenario9(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            payType = "KAYAAKU",
            productNum = 3,
            productSuccessNum = 0,
            couponRewardTypeId = 1,
            couponFreeQuantity = 1,
            couponMinimumQuantity = 1
        )
    }
}
