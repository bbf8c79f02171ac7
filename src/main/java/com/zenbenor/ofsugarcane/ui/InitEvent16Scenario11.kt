package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Four cups at productSuccessNum 3 with coupon values at 1. Only productSuccessNum changes between
 * Scenario10 and Scenario14.
 */
class InitEvent16Scenario11(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            payType = "KAYAAKU",
            productNum = 4,
            productSuccessNum = 3,
            couponRewardTypeId = 1,
            couponFreeQuantity = 1,
            couponMinimumQuantity = 1
        )
    }
}
