package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Three cups with productSuccessNum 2 and the three coupon values at 1. Only productSuccessNum
 * differs from Scenario6.
 */
class InitEvent15Scenario7(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            payType = "KAYAAKU",
            productNum = 3,
            productSuccessNum = 2,
            couponRewardTypeId = 1,
            couponFreeQuantity = 1,
            couponMinimumQuantity = 1
        )
    }
}
