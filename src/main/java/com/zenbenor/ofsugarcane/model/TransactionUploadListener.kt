/*
 * Handles the server reply for one transaction upload. On success it removes the stored
 * transaction with the same transactionId through RealmHelper; a non-matching reply or an error
 * only logs and leaves the local transaction in place.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.bean.Transaction
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog

/**
 * Transaction Upload Listener - deletes the local transaction after upload
 */
class TransactionUploadListener(private val transaction: Transaction) : OnHttpListener<Response<Any>> {

    override fun onNext(data: Response<Any>) {
        MyLog.e(Constant.TAG, "✓ Transaction uploaded successfully - ${transaction.transactionId}")
        // Removal waits for the server's success reply, so after any failure the local transaction
        // stays.
        RealmHelper.getInstance().deleteNuTransactionByTransaction(transaction.transactionId)
    }

    override fun onNoMatch(data: Response<Any>) {
        MyLog.e(Constant.TAG, "❌ Upload failed: ${data.msg}")
    }

    override fun onError(t: Throwable?) {
        MyLog.e(Constant.TAG, "❌ Upload error: ${t?.message}")
    }
}
