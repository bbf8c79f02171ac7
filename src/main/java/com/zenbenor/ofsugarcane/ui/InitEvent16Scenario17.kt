package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * The only case shown that passes couponDiscountPercent 0.5 and couponAffectedQuantity 1, together
 * with couponRewardTypeId 2 and no couponFreeQuantity or couponMinimumQuantity.
 */
class InitEvent16Scenario17(private val activity: MainActivity) : () -> RealmOrder {
    override fun invoke(): RealmOrder {
        return activity.buildTestOrder(
            payType = "KAYAAKU",
            productNum = 2,
            productSuccessNum = 2,
            couponRewardTypeId = 2,
            couponDiscountPercent = 0.5,
            couponAffectedQuantity = 1
        )
    }
}
