/*
 * Loads the stored product price rows when constructed, fills their text fields from the stored
 * numbers and gives them to the view. On submit, it checks each row's texts in order, writes the
 * parsed values back onto that row and raises its version. Then it passes the whole list to
 * SettingDetailsModel, with this object as the second argument. The first invalid row shows a
 * toast and stops the submit, so nothing is sent, though rows before it have already been changed.
 * The model's loading start and end show and hide the view's dialog.
 */
package com.zenbenor.ofsugarcane.viewmodel

import com.zenbenor.ofsugarcane.App
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.data.bean.ProductPrice
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.model.SettingDetailsModel
import com.zenbenor.ofsugarcane.ui.iview.ISetProductPriceView
import com.zenbenor.ofsugarcane.utils.MoneyUtils
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.ToastUtil
import java.util.Locale
import java.util.regex.Pattern

class SetProductPriceVM(var productPriceView: ISetProductPriceView) : BaseVM {
    private lateinit var detailsModel: SettingDetailsModel

    init {
        initData()
    }

    private fun initData() {
        detailsModel = SettingDetailsModel()
        /**
         * 获取本地数据显示
         */
        val findProductPriceAll = RealmHelper.getInstance().findProductPriceAll()
        MyLog.e(Constant.TAG, "获取到数据库数据：" + findProductPriceAll)
        if (findProductPriceAll != null) {
            // The rows are copies: their texts are worked out again from the stored numbers.
            findProductPriceAll.forEach {
                it.productPriceText = MoneyUtils.getMoney(it.cashPrice)
                // A promo of zero or less shows as empty text, which submit reads back as "no
                // promo".
                it.promoPriceText = if (it.promoPrice > 0.0) it.promoPrice.toString() else ""
                it.cupAmountText = it.cupAmount.toString()
                it.fruitAmountText = it.fruitAmount.toString()
                it.wastageAmountText = it.wastage.toString()
            }
            productPriceView.setDatas(findProductPriceAll)
        }
    }

    /**
     * Price and promo texts must match the same pattern: "0." with one or two decimals, or a
     * leading 1–9 with up to eight more digits and an optional one or two decimals. So "5" and
     * "12.5" pass, while "0", "05" and "1.234" fail.
     */
    fun submitProductPrice(productPrices: List<ProductPrice>) {
        for (productPrice in productPrices) {
            val priceStr = productPrice.productPriceText?.trim() ?: ""
            if (!Pattern.compile("^([0]{1}[.][0-9]{1,2})$|^([1-9][0-9]{0,8}([.][0-9]{1,2})?$)")
                    .matcher(priceStr).matches()) {
                ToastUtil.show(App.instance, App.instance.getString(R.string.product_price_not_expression))
                return
            }

            // Validate promo price: allow empty (treated as 0 / no promo)
            val promoStr = (productPrice.promoPriceText)?.trim() ?: ""
            val promoValue: Double
            if (promoStr.isEmpty()) {
                promoValue = 0.0
            } else {
                if (!Pattern.compile("^([0]{1}[.][0-9]{1,2})$|^([1-9][0-9]{0,8}([.][0-9]{1,2})?$)")
                        .matcher(promoStr).matches()) {
                    ToastUtil.show(App.instance, App.instance.getString(R.string.promo_price_not_expression))
                    return
                }
                promoValue = promoStr.toDouble()
                val priceValue = priceStr.toDouble()
                // The promo must be strictly lower: with price 5, a promo of 5 is rejected and
                // 4.99 is accepted.
                if (promoValue >= priceValue) {
                    ToastUtil.show(App.instance, App.instance.getString(R.string.promo_price_must_be_lower))
                    return
                }
            }

            // Wastage (not part of price comparison / calculation)
            val wastageStr = (productPrice.wastageAmountText)?.trim() ?: "0"

            // Refill amounts – cup and fruit must be non-negative integers, missing text counts as 0
            val cupAmountStr = (productPrice.cupAmountText)?.trim() ?: "0"
            // Only null text counts as 0 here. An empty or decimal text such as "" or "1.5" gives
            // null and is rejected.
            val cupAmountInt = cupAmountStr.toIntOrNull()
            if (cupAmountInt == null || cupAmountInt < 0) {
                ToastUtil.show(App.instance, "Please enter a valid cup quantity")
                return
            }
            productPrice.cupAmount = cupAmountInt
            productPrice.lastRefillCupAmount = cupAmountInt
            val fruitAmountStr = (productPrice.fruitAmountText)?.trim() ?: "0"
            val fruitAmountInt = fruitAmountStr.toIntOrNull()
            if (fruitAmountInt == null || fruitAmountInt < 0) {
                ToastUtil.show(App.instance, "Please enter a valid fruit quantity")
                return
            }
            productPrice.fruitAmount = fruitAmountInt
            productPrice.lastRefillFruitAmount = fruitAmountInt

            // Wastage: stored as integer
            val wastageInt = wastageStr.toIntOrNull()
            if (wastageInt != null) {
                productPrice.wastage = wastageInt
            }

            // Uniform pricing: set all price fields to the same value
            val uniformPrice = priceStr.toDouble()
            productPrice.cashPrice = uniformPrice
            productPrice.creditCardPrice = uniformPrice
            productPrice.wechatPrice = uniformPrice
            productPrice.alipayPrice = uniformPrice
            productPrice.qrCodePrice = uniformPrice

            // Promo price (0 = no promo)
            productPrice.promoPrice = promoValue

            productPrice.version = productPrice.version + 0.01
            val format = String.format(Locale.US, "%.2f", productPrice.version)
            productPrice.version = format.toDouble()
            MyLog.e(Constant.TAG, "submitProductPrice – id=${productPrice.productId} price=$uniformPrice promo=$promoValue cups=$cupAmountInt version=${productPrice.version}")
        }
        // The cast only succeeds when the caller passed an ArrayList.
        detailsModel.setProductPrices(productPrices as ArrayList<ProductPrice>, this)
    }

    /**
     * Releases the model first, then closes the screen.
     */
    override fun disposed() {
        detailsModel.disposed()
        productPriceView.finishActivity()
    }

    override fun loadStart() {
        productPriceView.showLoadingDialog()
    }

    override fun loadComplete() {
        productPriceView.dismissLoadingDialog()
    }

    override fun loadFailure(message: String?) {
        // no-op
    }

}
