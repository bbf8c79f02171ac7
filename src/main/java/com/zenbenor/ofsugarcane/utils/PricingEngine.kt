package com.zenbenor.ofsugarcane.utils

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

/**
 * This engine calculates per-cup discount + final paid price only.
 */
object PricingEngine {

    private fun hasCoupon(order: RealmOrder) = order.couponRewardTypeId > 0

    /**
     * A promo price equal to or above the unit price, or zero, is treated as no promo.
     */
    private fun hasPromo(order: RealmOrder) =
        order.promoPrice > 0.0 && order.promoPrice < order.unitPrice

    /**
     * Promo discount is per cup.
     * Example: unitPrice=2.00, promoPrice=1.00 => promoDiscountPerCup=1.00
     */
    private fun promoDiscountPerCup(order: RealmOrder): Double {
        if (!hasPromo(order)) return 0.0
        return (order.unitPrice - order.promoPrice).coerceAtLeast(0.0)
    }

    /**
     * Effective base price used by coupon discount.
     * - Promo exists: base = promoPrice
     * - No promo: base = unitPrice
     */
    private fun effectiveBase(order: RealmOrder): Double {
        return if (hasPromo(order)) order.promoPrice else order.unitPrice
    }

    /**
     * Coupon discount per cup.
     *
     * Types:
     * 1 => Buy X Get Y Free
     * 2 => Percentage OFF (couponDiscountPercent is stored as a fraction, e.g. 0.05)
     */
    private fun couponDiscountForCup(order: RealmOrder, cupIndex: Int): Double {
        if (!hasCoupon(order)) return 0.0

        val base = effectiveBase(order)

        return when (order.couponRewardTypeId) {

            1 -> {
                // Buy X Get Y Free:
                // One group = minimumQuantity(X) + freeQuantity(Y)
                val x = order.couponMinimumQuantity.coerceAtLeast(1)
                val y = order.couponFreeQuantity.coerceAtLeast(1)
                val groupSize = x + y

                // Cups beyond one full group get no coupon discount
                if (cupIndex > groupSize) return 0.0

                // The X paid cups' price split equally across (X+Y)
                val perCupFinalPaid = base * x / groupSize
                (base - perCupFinalPaid).coerceAtLeast(0.0)
            }

            2 -> {
                // Percentage discount for first N cups
                // discountPercent is stored as fraction (e.g. 0.05 => 5%)
                val affected = order.couponAffectedQuantity.coerceAtLeast(1)
                // Example: base 2.00, percent 0.05, affected 3 gives 0.10 off cups 1 to 3. An
                // affected quantity of 0 or less still discounts cup 1.
                if (cupIndex <= affected) order.couponDiscountPercent * base else 0.0
            }

            else -> 0.0
        }
    }

    fun getPrice(order: RealmOrder, cupIndex: Int): PriceBreakdown {
        // Price starts from the unit price; the promo discount brings it to the promo price and
        // the coupon, computed on that promo price, is taken off as well.
        val base = order.unitPrice

        val promo = promoDiscountPerCup(order)
        val coupon = couponDiscountForCup(order, cupIndex)

        // promo and coupon discounts stack
        val totalDiscount = (promo + coupon).coerceAtLeast(0.0)
        // Clamped so a coupon larger than the remaining price yields 0 rather than a negative
        // charge.
        val finalPaid = (base - totalDiscount).coerceAtLeast(0.0)

        return PriceBreakdown(
            basePrice = base,
            promoDiscount = promo,
            couponDiscount = coupon,
            totalDiscount = totalDiscount,
            finalPaid = finalPaid
        )
    }

    data class PriceBreakdown(
        val basePrice: Double,
        val promoDiscount: Double,
        val couponDiscount: Double,
        val totalDiscount: Double,
        val finalPaid: Double
    )
}
