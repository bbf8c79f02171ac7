package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Three cups at productSuccessNum 3 with couponFreeQuantity 2 and couponMinimumQuantity left at its
 * default. The arguments match InitEvent15Scenario23.
 */
class InitEvent16Scenario23(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            payType = "KAYAAKU",
            productNum = 3,
            productSuccessNum = 3,
            couponRewardTypeId = 1,
            couponFreeQuantity = 2
        )
    }
}
