/*
 * Checks AutoSyncService's upload rounds, with local Realm records and log folders as input and
 * the backend's received requests as output. Pending payments, sales, refunds and transactions are
 * saved through RealmHelper. One round runs with the backend stopped and must keep everything; a
 * later round against a new backend must clear or mark it all. Order upload is driven separately,
 * by an Event.UploadFaultOrder posted on RxBus. The second test keeps the network down while
 * MainActivity runs, then reports it back and expects the pending records to be retried.
 */
package com.zenbenor.ofsugarcane

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import com.zenbenor.ofsugarcane.data.bean.CashFlow
import com.zenbenor.ofsugarcane.data.bean.Event
import com.zenbenor.ofsugarcane.data.bean.MachineFault
import com.zenbenor.ofsugarcane.data.bean.MachineTemperature
import com.zenbenor.ofsugarcane.data.bean.NuPayment
import com.zenbenor.ofsugarcane.data.bean.NuRefund
import com.zenbenor.ofsugarcane.data.bean.NuSale
import com.zenbenor.ofsugarcane.data.bean.RealmOrder
import com.zenbenor.ofsugarcane.data.bean.Transaction
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.service.AutoSyncService
import com.zenbenor.ofsugarcane.ui.MainActivity
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.utils.SPUtil
import com.zenbenor.ofsugarcane.utils.getLogFilePath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.backend.BackendStandIn
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

class AutoSyncTest : KioskTestBase() {
    /**
     * Fetches the helper on every access rather than holding one.
     */
    private val db get() = RealmHelper.getInstance()
    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
    private fun logged(msg: String) = ShadowLog.getLogs().any { it.msg.contains(msg) }
    /**
     * Counts in a fixed order: payments, sales, refunds, transactions. A fully pending state reads
     * [1, 1, 1, 1].
     */
    private fun pending() = listOf(db.findAllPendingPayments().size, db.findAllPendingSales().size,
        db.findAllPendingRefunds().size, db.findAllPendingTransaction().size)

    /**
     * Saves one record of each kind under the same transaction id, so each kind's upload request
     * can be matched by that id.
     */
    private fun savePending(id: String) {
        db.saveNuPayment(NuPayment(transactionId = id, paymentAmount = 6.0))
        db.saveNuSaleList(arrayListOf(NuSale(transactionId = id, sellingPrice = 6.0)))
        db.saveNuRefund(NuRefund(transactionId = id, refundAmount = 6.0, uploadStatus = 2))
        db.saveNuTransaction(Transaction(transactionId = id, totalPriceAmount = 6.0))
    }

    @Test
    fun syncRoundsUploadWhatIsPendingAndKeepItWhileTheBackendIsDown() {
        activate()
        SPUtil.putBoolean("is_restart_app", false) // the tick may reboot the host between 00:00 and 03:00
        savePending("T1")
        db.saveMachineFault(MachineFault("M001", "E401", null, false, now()))
        db.saveCashFlow(CashFlow(amount = 500.0, type = "COIN_RECEIVED", uploadStatus = 2))
        db.saveTemperature(MachineTemperature(31.5, 4.0))
        db.saveOrder(RealmOrder().apply { machineTradeNo = "O1"; payType = "QRCODE"; productNum = 1; createDateStr = now(); uploadStatus = 2 })
        // Yesterday and the day before, each as a yyyy-MM-dd folder holding one log file.
        // Yesterday's zip must exist even after a failed upload, and both zips must be gone after
        // a successful round.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(System.currentTimeMillis() - 86_400_000))
        val day2 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(System.currentTimeMillis() - 2 * 86_400_000))
        File(getLogFilePath(), day).apply { mkdirs() }.resolve("logcat_1.log").writeText("log line")
        File(getLogFilePath(), day2).apply { mkdirs() }.resolve("logcat_1.log").writeText("log line")
        val zip = File(getLogFilePath(), "$day.zip")
        val zip2 = File(getLogFilePath(), "$day2.zip")

        // Backend down: the first round fails and everything stays for the next one.
        backend.stop()
        // Creating the service and calling startCommand starts the first round at once, with the
        // backend already down.
        val service = Robolectric.buildService(AutoSyncService::class.java).create().startCommand(0, 0)
        RxBus.post(Event.UploadFaultOrder()) // as MainModel does when a pay poll starts
        // Each upload path logs its own error line, and all seven must appear before the stored
        // state is checked.
        waitFor("failed round", 40) {
            listOf("Payment upload error", "Sale upload error", "Refund upload error", "Transaction upload error",
                "上传现金流 onError", "log onError", "onError 上传订单失败").all { logged(it) }
        }
        assertEquals(listOf(1, 1, 1, 1), pending())
        assertEquals(1, db.findMachineFaultActiveAll()!!.size)
        // After the failure the cash flow record is still there, with uploadStatus 2.
        assertEquals(2, db.findCashFlowAll()!!.single().uploadStatus)
        assertEquals(1, db.findOrderAll()!!.size)
        assertTrue(zip.exists())

        // Backend up again: the next start's round uploads all of it and clears or marks it.
        backend = BackendStandIn(0)
        backend.setAppUrl("http://127.0.0.1/app.apk", "http://127.0.0.1/app.ipa")
        SPUtil.putString("api_base_url", backend.url())
        SPUtil.putString("loyalty_base_url", backend.url())
        activate()
        // A second startCommand on the same service runs the next round.
        service.startCommand(0, 0)
        waitFor("uploads", 40) {
            // The round is done when all four kinds are cleared, no fault is active and no cash
            // flow remains. Both log zips must also be deleted, a temperature posted and the app
            // URL served by the backend stored.
            pending() == listOf(0, 0, 0, 0) && db.findMachineFaultActiveAll()!!.isEmpty() &&
                db.findCashFlowAll().isNullOrEmpty() && !zip.exists() && !zip2.exists() && backend.received("machine/temperature").isNotEmpty() &&
                db.getAppUrl()?.androidUrl == "http://127.0.0.1/app.apk"
        }
        assertTrue(backend.received("payment").single().contains("T1"))
        assertTrue(backend.received("fault").single().contains("E401"))
        assertTrue(backend.received("machine/temperature").single().contains("31.5"))
        // One log upload per day folder.
        assertEquals(2, backend.received("upload/log").count { it.contains("logFile") })
        // Orders are not part of the round; they are uploaded only on another UploadFaultOrder
        // event.
        RxBus.post(Event.UploadFaultOrder())
        waitFor("order upload") { db.findOrderAll().isNullOrEmpty() }
        assertTrue(backend.received("order/result").single().contains("O1"))
        service.destroy()
    }

    @Test
    fun reconnectAfterALostNetworkRetriesPendingUploads() {
        activate()
        val app = RuntimeEnvironment.getApplication()
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Builds wifi info in the given state, connected only for CONNECTED, and installs it both
        // as the active network and as the wifi entry.
        fun network(state: NetworkInfo.DetailedState) = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED)
            .also { cm.setActiveNetworkInfo(it); cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, it) }
        backend.setProductPrices("[{\"productId\":9,\"saleSwitch\":\"ON\",\"cashPrice\":6.0}]")
        // The network is reported down before the activity starts, so its startup finds no
        // connection.
        network(NetworkInfo.DetailedState.DISCONNECTED)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Two or more registered network callbacks mean the monitors are listening before anything
        // is saved.
        waitFor("network monitors", 30) { cm.networkCallbacks.size >= 2 }
        savePending("T2")
        // Five seconds of looper time pass with the network down, and all four records must still
        // be pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf(1, 1, 1, 1), pending())

        network(NetworkInfo.DetailedState.CONNECTED)
        // Calls onAvailable on every registered callback with a new network, as on a reconnect.
        cm.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitFor("retried uploads", 20) { pending() == listOf(0, 0, 0, 0) }
        assertTrue(backend.received("sale").single().contains("T2"))
        main.pause().stop().destroy()
    }
}
