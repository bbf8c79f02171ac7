/*
 * Shows a list of ProductPrice entries and can close its activity, besides the loading-dialog
 * calls.
 */
package com.zenbenor.ofsugarcane.ui.iview

import com.zenbenor.ofsugarcane.data.bean.ProductPrice

interface ISetProductPriceView : IBaseView {

    fun finishActivity()

    fun setDatas(datas: List<ProductPrice>)

}
