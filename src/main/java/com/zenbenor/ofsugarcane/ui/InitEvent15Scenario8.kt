package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Three cups with productSuccessNum 1 and coupon values at 1. The arguments match
 * InitEvent16Scenario16.
 */
class InitEvent15Scenario8(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            payType = "KAYAAKU",
            productNum = 3,
            productSuccessNum = 1,
            couponRewardTypeId = 1,
            couponFreeQuantity = 1,
            couponMinimumQuantity = 1
        )
    }
}
