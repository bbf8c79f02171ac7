/*
 * Handles the server reply for a sale list upload and reports the outcome through the onComplete
 * callback. It passes true after a success, once the local sales for that transaction are deleted,
 * and false after a non-matching reply or an error.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.NuSale
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog

/**
 * Sale List Upload Listener - reports success or failure through onComplete
 */
class SaleListUploadListener(
    private val sales: ArrayList<NuSale>,
    private val onComplete: (success: Boolean) -> Unit
) : OnHttpListener<Response<Boolean>> {

    override fun onNext(data: Response<Boolean>) {
        // Only the first sale's transaction ID is used, so the list must not be empty or indexing
        // throws.
        MyLog.e(Constant.TAG, "✓ Sale uploaded successfully - ${sales[0].transactionId}")
        RealmHelper.getInstance().deleteNuSalesByTransaction(sales[0].transactionId)
        // Called after the delete, so the caller sees the local store already cleared.
        onComplete(true)
    }

    override fun onNoMatch(data: Response<Boolean>) {
        MyLog.e(Constant.TAG, "❌ Sale upload failed: ${data.msg}")
        onComplete(false)
    }

    override fun onError(t: Throwable?) {
        MyLog.e(Constant.TAG, "❌ Sale upload error: ${t?.message}")
        onComplete(false)
    }
}
