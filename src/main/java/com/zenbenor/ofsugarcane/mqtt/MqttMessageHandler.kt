package com.zenbenor.ofsugarcane.mqtt

import android.content.Context
import android.content.Intent
import com.zenbenor.ofsugarcane.App
import com.zenbenor.ofsugarcane.BuildConfig
import com.zenbenor.ofsugarcane.data.bean.Event
import com.zenbenor.ofsugarcane.data.bean.MqttFeedback
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.bean.VersionInfo
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.model.MqttModel
import com.zenbenor.ofsugarcane.netapi.HttpUtils
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.service.DownloadApkService
import com.zenbenor.ofsugarcane.ui.MainActivity
import com.zenbenor.ofsugarcane.utils.MqttCommand
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.utils.SPUtil
import com.zenbenor.ofsugarcane.utils.deleteFile
import com.zenbenor.ofsugarcane.utils.getLogFilePath
import com.zenbenor.ofsugarcane.utils.zipFile
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Runs the remote command in a message "{command}_{timestamp}" (MqttFeedback.parseMessage).
 * A message already received (Realm MqttFeedback) or marked processed on the server (MqttModel)
 * is skipped; a handled one is marked processed in both.
 */
class MqttMessageHandler(private val context: Context) {

    private val mqttModel = MqttModel()

    fun handleMessage(topic: String, payload: String) {
        // Paho calls from its own thread; Realm, the bus and the view model are used on the main thread.
        AndroidSchedulers.mainThread().scheduleDirect { handle(topic, payload.trim()) }
    }

    private fun handle(topic: String, message: String) {
        // Only the command part is checked; the timestamp keeps two otherwise identical commands
        // apart in the duplicate check.
        val command = MqttFeedback.parseMessage(message).first
        if (!MqttCommand.isValid(command)) {
            MyLog.e(Constant.TAG, "MQTT unknown command dropped: $message")
            return
        }
        with(RealmHelper.getInstance()) {
            // The record is stored before the server check, so a copy redelivered while that check
            // is pending is dropped here and not run twice.
            if (findMqttFeedback(topic, message) != null) {
                MyLog.e(Constant.TAG, "MQTT message already received: $message")
                return
            }
            // A missing or non-numeric machineId is stored as 0.
            saveMqttFeedback(MqttFeedback.create(SPUtil.getString("machineId", "").toIntOrNull() ?: 0, topic, message))
        }
        mqttModel.checkMqttFeedback(topic, message, object : MqttModel.MqttFeedbackCheckListener {
            override fun onFeedbackReceived(alreadyProcessed: Boolean) {
                // Already processed on the server: the command is not run, and only the local
                // record is marked.
                if (!alreadyProcessed) return execute(topic, message, command)
                MyLog.e(Constant.TAG, "MQTT message already processed: $message")
                with(RealmHelper.getInstance()) { updateMqttFeedbackProcessed(topic, message) }
            }

            // A failed check (e.g. server unreachable) does not hold the command back.
            override fun onFeedbackCheckError(error: String) = execute(topic, message, command)
        })
    }

    private fun execute(topic: String, message: String, command: String) {
        MyLog.e(Constant.TAG, "MQTT command: $command")
        when (command) {
            MqttCommand.UPDATE -> RxBus.post(Event.MqttUpdate())
            MqttCommand.TAKE_SCREENSHOT -> RxBus.post(Event.MqttScreenshot())
            MqttCommand.UPLOAD_SQLITE -> RxBus.post(Event.MqttUploadSqlite())
            // Asks the controller for its status; the reply goes the usual way (MainVM.setMachineStatus).
            MqttCommand.MACHINE_STATUS -> RxBus.post(Constant.CHECK_STATUS_INSTRUCT)
            MqttCommand.UPLOAD_LOGS -> uploadLogs()
            // Only the direct children of the cache folder go to deleteFile; a null listing
            // deletes nothing.
            MqttCommand.CLEAR_CACHE -> context.cacheDir.listFiles()?.forEach { deleteFile(it) }
            MqttCommand.UPDATE_APP -> updateApp()
            // Both commands go to the same handler; MainVM picks refund or void by payment type.
            MqttCommand.REFUND, MqttCommand.VOID_TRANSACTION -> refundFailedSale()
        }
        // Marked processed whatever the command did; uploadLogs and updateApp have only started
        // their work at this point.
        with(RealmHelper.getInstance()) { updateMqttFeedbackProcessed(topic, message) }
        // Reboot waits for the report, since the restart ends the process.
        mqttModel.updateMqttFeedback(topic, message, object : MqttModel.MqttFeedbackUpdateListener {
            // REBOOT has no branch in the when, so its only effect is this restart, which follows
            // the report whether the report succeeded or not.
            override fun onFeedbackUpdated(success: Boolean) = restartIf(command)
            override fun onFeedbackUpdateError(error: String) = restartIf(command)
        })
    }

    private fun restartIf(command: String) {
        if (command == MqttCommand.REBOOT) App.instance.appRestart()
    }

    /** Zips each day's log folder and uploads every zip in the log folder; an uploaded zip is deleted. */
    private fun uploadLogs() = Thread {
        val dir = getLogFilePath()
        // A zip left from an earlier run is deleted first, so each day's folder is zipped again
        // from its current files.
        dir.listFiles()?.filter { it.isDirectory }?.forEach { File(it.path + ".zip").delete(); zipFile(it) }
        // Zips that failed to upload before are tried again here; a failure leaves the zip for the
        // next command.
        dir.listFiles()?.filter { it.name.endsWith(".zip") }?.forEach {
            try {
                val part = MultipartBody.Part.createFormData("logFile", it.name,
                    it.asRequestBody("multipart/form-data".toMediaTypeOrNull()))
                // blockingFirst waits for each upload, which is why this runs on its own thread.
                // Only an answer with success deletes the zip.
                if (HttpUtils.provideHttpService().uploadMachineLogFile(part).blockingFirst().success) it.delete()
            } catch (e: Exception) {
                MyLog.e(Constant.TAG, "MQTT log upload failed: ${e.message}")
            }
        }
    }.start()

    /** The same check as Settings' "check update"; a newer version goes to DownloadApkService. */
    private fun updateApp() {
        val call = HttpUtils.provideHttpService().checkNewVersion()
        HttpUtils.rxNet(call, object : OnHttpListener<Response<VersionInfo>> {
            override fun onNext(data: Response<VersionInfo>) {
                val info = data.data
                // The version name's digits are joined for the comparison: "1.0.7" gives 107, so a
                // vsCode of 108 starts a download.
                if (info != null && BuildConfig.VERSION_NAME.replace(".", "").toInt() < info.vsCode) {
                    // The whole VersionInfo is passed as a Serializable extra under
                    // "version_info".
                    context.startService(Intent(context, DownloadApkService::class.java).putExtra("version_info", info))
                } else {
                    MyLog.e(Constant.TAG, "MQTT updateapp: no newer version")
                }
            }

            override fun onNoMatch(data: Response<VersionInfo>) {
                MyLog.e(Constant.TAG, "MQTT updateapp: ${data.msg}")
            }

            override fun onError(t: Throwable?) {
                MyLog.e(Constant.TAG, "MQTT updateapp: ${t?.message}")
            }
        })
    }

    /**
     * Hands the newest Kayaaku sale with failed cups and no refund record to MainVM, which refunds
     * or voids it by payment type.
     */
    private fun refundFailedSale() {
        // The newest MainActivity on the stack; if there is none, the command is only logged.
        val mainVM = App.instance.stack.filterIsInstance<MainActivity>().lastOrNull()?.mainVM
        val helper = RealmHelper.getInstance()
        // Takes the last match in findOrderAll's order. A sale counts as failed when fewer cups
        // succeeded than were ordered, and one that already has a refund record is skipped.
        val order = helper.findOrderAll()?.lastOrNull {
            it.payType == "KAYAAKU" && it.productSuccessNum < it.productNum &&
                helper.findNuRefundByOriginalTxn(it.machineTradeNo) == null
        }
        if (mainVM == null || order == null) {
            MyLog.e(Constant.TAG, "MQTT refund: no main screen or no failed Kayaaku sale")
        } else {
            mainVM.failedSaleHandler(order)
        }
    }
}
