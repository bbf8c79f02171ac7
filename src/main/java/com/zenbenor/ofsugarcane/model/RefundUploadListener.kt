/*
 * Handles the server reply for uploading one refund. On success it takes a Realm from RealmHelper,
 * deletes every stored NuRefund whose transactionId matches inside one write transaction, then
 * closes that Realm. A non-matching reply or an error only logs, and the local refund is kept.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.NuRefund
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog

class RefundUploadListener(private val refund: NuRefund): OnHttpListener<Response<Any>> {

    override fun onNext(data: Response<Any>) {
        MyLog.e(Constant.TAG, "✓ Refund uploaded successfully - ${refund.transactionId}")

        // Remove the uploaded refund from the local database
        val realm = RealmHelper.getInstance().getRealmInstance()

        // executeTransaction commits all deletions together and rolls them back if the block
        // throws.
        realm.executeTransaction { r ->
            // Delete old refund
            val oldRefund = r.where(NuRefund::class.java)
                .equalTo("transactionId", refund.transactionId)
                .findAll()

            // findAll returns a result list that may be empty; deleting an empty list removes
            // nothing, yet the log line below still runs.
            if (oldRefund != null) {
                oldRefund.deleteAllFromRealm()
                MyLog.e(Constant.TAG, "✓ Deleted old refund: ${refund.transactionId}")
            }
        }

        // This method obtained the Realm, so it closes it here once the transaction has finished.
        realm.close()
        MyLog.e(Constant.TAG, "✓ Refund update completed")
    }

    override fun onNoMatch(data: Response<Any>) {
        MyLog.e(Constant.TAG, "❌ Refund upload failed: ${data.msg}")
    }

    override fun onError(t: Throwable?) {
        MyLog.e(Constant.TAG, "❌ Refund upload error: ${t?.message}")
    }
}
