/*
 * Handles the reply for uploading a Realm database file. On success the local file is deleted; a
 * non-matching reply or an error only logs, and the file is kept.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog
import java.io.File

class RealmUploadListener(private val fileToUpload: File): OnHttpListener<Response<Any>> {

    override fun onNext(data: Response<Any>) {
        MyLog.e(Constant.TAG, "✓ Realm file uploaded successfully")
        // The Boolean result of delete is ignored, so a file that cannot be removed goes
        // unreported.
        fileToUpload.delete()
    }

    override fun onNoMatch(data: Response<Any>) {
        MyLog.e(Constant.TAG, "❌ Realm upload failed: ${data.msg}")
    }

    override fun onError(t: Throwable?) {
        MyLog.e(Constant.TAG, "❌ Realm upload error: ${t?.message}")
    }
}
