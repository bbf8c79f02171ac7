package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Starts the three-cup series at productSuccessNum 3, matching productNum, with all three coupon
 * values set to 1.
 */
class InitEvent15Scenario6(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            payType = "KAYAAKU",
            productNum = 3,
            productSuccessNum = 3,
            couponRewardTypeId = 1,
            couponFreeQuantity = 1,
            couponMinimumQuantity = 1
        )
    }
}
