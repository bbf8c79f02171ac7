package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * Same as Scenario17 except productSuccessNum is 1, so keep couponDiscountPercent,
 * couponAffectedQuantity and couponRewardTypeId aligned with it.
 */
class InitEvent16Scenario18(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            payType = "KAYAAKU",
            productNum = 2,
            productSuccessNum = 1,
            couponRewardTypeId = 2,
            couponDiscountPercent = 0.5,
            couponAffectedQuantity = 1
        )
    }
}
