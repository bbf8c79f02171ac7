/*
 * Receives the result of a cup amount upload and only writes it to the log: a success line, a
 * non-matching server reply with its message, or a thrown error's message; no local data is
 * changed on any path.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog

class CupAmountUploadListener : OnHttpListener<Response<Boolean>> {
    override fun onNext(data: Response<Boolean>) {
        MyLog.e(Constant.TAG, "Cup Amount uploaded successfully")
    }

    override fun onNoMatch(data: Response<Boolean>) {
        MyLog.e(Constant.TAG, "❌ Sale upload failed: " + data.msg)
    }

    override fun onError(t: Throwable?) {
        MyLog.e(Constant.TAG, "❌ Sale upload error: " + t?.message)
    }
}
