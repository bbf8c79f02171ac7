/*
 * Handles the server reply for updating a batch of refunds. On success it walks the batch and
 * deletes from the local store, by transaction ID, only those refunds whose refundStatusId is 1,
 * leaving the others in place; a non-matching reply or an error only logs.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.NuRefund
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog

class RefundUpdateListener : OnHttpListener<Response<Boolean>> {
    /**
     * Set once by the secondary constructor, which stores the caller's list itself rather than a
     * copy.
     */
    private val refunds: ArrayList<NuRefund>

    override fun onNext(data: Response<Boolean>) {
        MyLog.e(Constant.TAG, "✓ Refunds updated successfully")

        // Delete local refunds whose status is 1
        for (refund in refunds) {
            // Example: a batch with statuses 1, 2, 1 deletes the first and third refunds and keeps
            // the second.
            if (refund.refundStatusId == 1) {
                RealmHelper.getInstance().deleteNuRefund(refund.transactionId)
            }
        }
    }

    override fun onNoMatch(data: Response<Boolean>) {
        MyLog.e(Constant.TAG, "❌ Refund update failed: " + data.msg)
    }

    override fun onError(t: Throwable?) {
        MyLog.e(Constant.TAG, "❌ Refund update error: " + t?.message)
    }

    constructor(refunds: ArrayList<NuRefund>) {
        this.refunds = refunds
    }
}
