/*
 * Runs when a sale upload finishes and picks the next step for one order, based on the
 * failed-product count fixed at construction.
 */
package com.zenbenor.ofsugarcane.viewmodel

import com.zenbenor.ofsugarcane.data.bean.RealmOrder
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.utils.MyLog

/**
 * Completion callback for MainVM.uploadSaleToNuAPI.
 * Either processes failed sales or marks the order as done.
 */
internal class SaleUploadDoneHandler(
    private val productFailedNum: Int,
    private val mainVM: MainVM,
    private val realmOrder: RealmOrder
) : (Boolean) -> Unit {
    override operator fun invoke(uploadSuccess: Boolean) {
        MyLog.e(Constant.TAG, "📤 Sale upload completed with success=$uploadSuccess")
        
        // The branch ignores uploadSuccess. A count of 2 hands the order to failedSaleHandler, and
        // a count of 0 marks the order done, whatever the upload result.
        if (productFailedNum > 0) {
            MyLog.e(Constant.TAG, "📤 Processing $productFailedNum failed sales...")
            mainVM.failedSaleHandler(realmOrder)
        } else {
            MyLog.e(Constant.TAG, "✓ No failed sales to process")
            mainVM.setIsOrderDone(true)
        }
    }
}
