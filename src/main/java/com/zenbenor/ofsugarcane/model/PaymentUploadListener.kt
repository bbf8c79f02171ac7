/*
 * Handles the server reply for one payment upload. On success it deletes the stored payment with
 * the same transaction ID through RealmHelper; a non-matching reply or an error only logs, and the
 * local payment stays.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.NuPayment
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog

class PaymentUploadListener(private val payment: NuPayment): OnHttpListener<Response<Boolean>> {
    
    override fun onNext(data: Response<Boolean>) {
        MyLog.e(Constant.TAG, "✓ Payment uploaded successfully - ${payment.transactionId}")
        // Deletion happens only after the server accepts the upload, so a failed upload in this
        // listener never removes the local payment.
        RealmHelper.getInstance().deleteNuPayment(payment.transactionId)
    }
    
    override fun onNoMatch(data: Response<Boolean>) {
        MyLog.e(Constant.TAG, "❌ Payment upload failed: ${data.msg}")
    }
    
    override fun onError(t: Throwable?) {
        MyLog.e(Constant.TAG, "❌ Payment upload error: ${t?.message}")
    }
}
