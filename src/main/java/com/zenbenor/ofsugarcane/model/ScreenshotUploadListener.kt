/*
 * Handles the server reply for one screenshot upload. Success deletes the local image file if it
 * still exists, and any exception from that step is caught and logged. A non-matching reply only
 * logs. An error logs its message, adds hints when Gson reports a body it cannot parse as JSON,
 * and prints the stack trace.
 */
package com.zenbenor.ofsugarcane.model

import com.google.gson.JsonSyntaxException
import com.google.gson.stream.MalformedJsonException
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog
import java.io.File

/**
 * Screenshot Upload Listener
 */
class ScreenshotUploadListener(private val file: File): OnHttpListener<Response<Any>> {

    override fun onNext(data: Response<Any>) {
        MyLog.e(Constant.TAG, "✓ Screenshot uploaded successfully")

        // Delete local file after successful upload
        try {
            // The exists check skips a file that is already gone; the result of delete is not
            // checked, so the next log line runs whatever delete returns.
            if (file.exists()) {
                file.delete()
                MyLog.e(Constant.TAG, "✓ Local screenshot deleted")
            }
        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "⚠ Failed to delete local file: ${e.message}")
        }
    }

    override fun onNoMatch(data: Response<Any>) {
        MyLog.e(Constant.TAG, "❌ Screenshot upload failed: ${data.msg}")
    }

    override fun onError(t: Throwable?) {
        MyLog.e(Constant.TAG, "❌ Screenshot upload error: ${t?.message}")

        // Log more details for JSON errors
        if (t is JsonSyntaxException || t is MalformedJsonException) {
            MyLog.e(Constant.TAG, "⚠ Server returned non-JSON response (likely HTML error page)")
            MyLog.e(Constant.TAG, "⚠ Check server logs or enable debug mode to see response")
        }

        // The ?. call skips printing when t is null.
        t?.printStackTrace()
    }
}
