/*
 * Tracks, on the server, whether an MQTT message for this machine has been processed. One call
 * asks for the stored feedback and another sets it to "1". Both read the machine ID from SPUtil
 * and stop with an error callback when it is missing. Otherwise they build an MqttBody, pass the
 * request to HttpUtils.rxNet and add the subscription to mDisposable. Results come back through
 * the listener interfaces, and the suspend wrappers turn those callbacks into a Boolean, folding
 * every error into false.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.MqttBody
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.netapi.HttpUtils
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.SPUtil
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class MqttModel : BaseModel() {

    /**
     * Callback for the check. onFeedbackReceived carries whether the server holds feedback "1" for
     * the message. onFeedbackCheckError carries a text reason for a missing machine ID, a no-match
     * response or a failed request.
     */
    interface MqttFeedbackCheckListener {
        fun onFeedbackReceived(alreadyProcessed: Boolean)
        fun onFeedbackCheckError(error: String)
    }

    /**
     * Callback for the update; the listener is optional in updateMqttFeedback, so every call on it
     * there is null-safe.
     */
    interface MqttFeedbackUpdateListener {
        fun onFeedbackUpdated(success: Boolean)
        fun onFeedbackUpdateError(error: String)
    }

    fun checkMqttFeedback(
        topic: String,
        message: String,
        listener: MqttFeedbackCheckListener
    ) {
        val machineId = SPUtil.getString("machineId", "")
        // A null or empty machine ID ends the check before any request is made, and the error is
        // reported through the listener.
        if (machineId.isNullOrEmpty()) {
            MyLog.e(TAG, "❌ Machine ID not found")
            listener.onFeedbackCheckError("Machine ID not configured")
            return
        }

        // Create request body with message
        val requestBody = MqttBody(machineId, message, null, topic, null, null)

        MyLog.e(TAG, "🔍 Checking MQTT feedback for message: $message")
        MyLog.e(TAG, "🔍 Checking MQTT feedback for data: $requestBody")

        val observable = HttpUtils.provideHttpService().checkMqttFeedback(requestBody)
        mDisposable.add(
            HttpUtils.rxNet(observable, object : OnHttpListener<Response<MqttBody>> {
                override fun onNext(data: Response<MqttBody>) {
                    MyLog.e(TAG, "✓ Feedback check response: $data")

                    val feedback = data.data?.feedback
                    // Only an exact "1" counts as processed; a null data object, a null feedback
                    // or any other value such as "0" yields false.
                    val alreadyProcessed = feedback == FEEDBACK_PROCESSED

                    MyLog.e(TAG, "Feedback status: ${if (alreadyProcessed) "Already processed" else "Not processed"}")
                    listener.onFeedbackReceived(alreadyProcessed)
                }

                override fun onNoMatch(data: Response<MqttBody>) {
                    MyLog.e(TAG, "⚠ No match for feedback check")
                    listener.onFeedbackCheckError("No match response")
                }

                override fun onError(t: Throwable?) {
                    MyLog.e(TAG, "❌ Error checking feedback: ${t?.message}")
                    // A null throwable, or one without a message, is reported as "Unknown error",
                    // so the listener always receives a non-null string.
                    val errorMsg = t?.message ?: "Unknown error"
                    listener.onFeedbackCheckError(errorMsg)
                }
            }, null, false)
        )
    }

    fun updateMqttFeedback(
        topic: String,
        message: String,
        listener: MqttFeedbackUpdateListener? = null
    ) {
        val machineId = SPUtil.getString("machineId", "")
        if (machineId.isNullOrEmpty()) {
            MyLog.e(TAG, "❌ Machine ID not found")
            listener?.onFeedbackUpdateError("Machine ID not configured")
            return
        }

        // Create request body with message and set feedback to "1"
        val requestBody = MqttBody(machineId, message, null, topic, FEEDBACK_PROCESSED, null)

        MyLog.e(TAG, "📤 Updating MQTT feedback for message: $message")

        // The body carries feedback "1", the same value checkMqttFeedback compares against when
        // deciding whether a message is already processed.
        val observable = HttpUtils.provideHttpService().updateMqttFeedback(requestBody)
        mDisposable.add(
            HttpUtils.rxNet(observable, object : OnHttpListener<Response<MqttBody>> {
                // Any response routed to onNext is reported as success; the returned body is only
                // logged, never inspected.
                override fun onNext(data: Response<MqttBody>) {
                    MyLog.e(TAG, "✓ Feedback updated successfully: $data")
                    listener?.onFeedbackUpdated(true)
                }

                override fun onNoMatch(data: Response<MqttBody>) {
                    MyLog.e(TAG, "⚠ No match for feedback update")
                    listener?.onFeedbackUpdateError("No match response")
                }

                override fun onError(t: Throwable?) {
                    MyLog.e(TAG, "❌ Error updating feedback: ${t?.message}")
                    val errorMsg = t?.message ?: "Unknown error"
                    listener?.onFeedbackUpdateError(errorMsg)
                }
            }, null, false)
        )
    }

    // Alternative method using coroutines/suspend functions
    suspend fun checkMqttFeedbackSync(topic: String, message: String): Boolean {
        // Suspends until the callback-based check answers. Because onFeedbackCheckError also
        // resumes with false, a false result means either not yet processed or the check failed.
        return suspendCancellableCoroutine { continuation ->
            checkMqttFeedback(topic, message, object : MqttFeedbackCheckListener {
                override fun onFeedbackReceived(alreadyProcessed: Boolean) {
                    continuation.resume(alreadyProcessed)
                }

                override fun onFeedbackCheckError(error: String) {
                    continuation.resume(false)
                }
            })
        }
    }

    // Alternative method using coroutines/suspend functions
    suspend fun updateMqttFeedbackSync(topic: String, message: String): Boolean {
        return suspendCancellableCoroutine { continuation ->
            updateMqttFeedback(topic, message, object : MqttFeedbackUpdateListener {
                override fun onFeedbackUpdated(success: Boolean) {
                    continuation.resume(success)
                }

                override fun onFeedbackUpdateError(error: String) {
                    // Failures resume with false just like an unsuccessful update, so callers get
                    // a Boolean and never an exception.
                    continuation.resume(false)
                }
            })
        }
    }

    companion object {
        private const val TAG = "MqttModel"
        /**
         * Feedback value meaning processed: sent by updateMqttFeedback and matched in
         * checkMqttFeedback.
         */
        private const val FEEDBACK_PROCESSED = "1"
        private const val FEEDBACK_NOT_PROCESSED = "0"
    }
}
