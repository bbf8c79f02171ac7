/*
 * Runs a background Android service that keeps a machine's local Realm data in step with the
 * server on a repeating timer. Each start sets up a tick that first runs after 15 seconds and then
 * every 300 seconds on the main thread. Each tick cancels the previous tick's requests, then
 * refreshes the app URL, uploads faults, temperature, payments, sales, refunds, transactions and
 * cash flows, and keeps the serial port service running. Every request goes into one shared
 * CompositeDisposable. Most upload paths delete or mark their Realm record only on success, so a
 * failed record stays stored and is sent again later. Stored orders are uploaded only when an
 * RxBus event asks for it, and old logs are zipped and sent once per start.
 */
package com.zenbenor.ofsugarcane.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import android.util.Log

import com.zenbenor.ofsugarcane.App
import com.zenbenor.ofsugarcane.data.bean.AppUrl
import com.zenbenor.ofsugarcane.data.bean.Event
import com.zenbenor.ofsugarcane.data.bean.MachineCleanSetting
import com.zenbenor.ofsugarcane.data.bean.MachinePayTypeSwitch
import com.zenbenor.ofsugarcane.data.bean.MachineTemperature
import com.zenbenor.ofsugarcane.data.bean.Order
import com.zenbenor.ofsugarcane.data.bean.ProductDetail
import com.zenbenor.ofsugarcane.data.bean.ProductPrice
import com.zenbenor.ofsugarcane.data.bean.RealmOrder
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.bean.TransactionRequest
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.listener.RxTaskListener
import com.zenbenor.ofsugarcane.netapi.HttpUtils
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.BaseUtils
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.utils.RxUtil
import com.zenbenor.ofsugarcane.utils.SPUtil
import com.zenbenor.ofsugarcane.utils.deleteFile
import com.zenbenor.ofsugarcane.utils.getLogFilePath
import com.zenbenor.ofsugarcane.utils.zipFile

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 *后台更新服务
 *
 */
class AutoSyncService : Service() {
    /**
     * Held by the service; it hands out the running instance only to code that gets hold of this
     * binder.
     */
    private val binder: LocalBinder = LocalBinder()
    /**
     * Inner class, so its service getter can return the enclosing AutoSyncService instance.
     */
    inner class LocalBinder : Binder() {
        val service: AutoSyncService
            get() = this@AutoSyncService
    }
    /**
     * Binding gives no IBinder, so clients can only start this service, not bind to it.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * The RxBus registration stays active until onDestroy clears mEventDisposable, so each
     * UploadFaultOrder event runs uploadFaultOrder on whatever thread RxBus delivers it.
     */
    override fun onCreate() {
        super.onCreate()
        // MainModel posts UploadFaultOrder when it starts polling a pay result.
        mEventDisposable.add(RxBus.register(Event.UploadFaultOrder::class.java) { uploadFaultOrder() })
    }

    /**
     * Every start command re-runs initData, which replaces the timer and login listener and
     * repeats the log zip and fault cleanup.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        MyLog.e(Constant.TAG, "onStartCommand")
        initData()
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The repeating sync timer; replaced by each initData and disposed in onDestroy.
     */
    var disposable: Disposable? = null
    /**
     * One-shot LoginSucceed listener, held only so a later start or onDestroy can dispose it.
     */
    var loginInitDisposable: Disposable? = null

    /**
     * Sets up the login wait, the repeating sync timer and the one-time log and fault cleanup. The
     * timer is started whether or not the stored value is empty.
     */
    private fun initData() {
        //若未登录，等待登录成功事件
        val machineSecret = SPUtil.getString("YRtZxXu0MGYBss4e7ZPWeWp6frQ7I5Gj", "")
        // Only when the stored value is empty is a login listener registered; any earlier listener
        // is disposed first so repeated starts keep just one.
        if (TextUtils.isEmpty(machineSecret)) {
            RxUtil.dispose(loginInitDisposable)
            // The handler logs and then disposes its own registration, so it reacts to the first
            // LoginSucceed event only.
            loginInitDisposable =  RxBus.register(Event.LoginSucceed::class.java
            ) {
                MyLog.e(Constant.TAG, "Login Successful")
                loginInitDisposable?.dispose()
            }
        }
        // Runs first after 15 seconds, then every 300 seconds, on the main thread. Every network
        // call started in a tick goes into mDisposable, so the next tick can cancel calls left
        // over from the tick before. A new start replaces the timer of the start before.
        RxUtil.dispose(disposable)
        disposable =
            RxUtil.rxTask(15, 300, TimeUnit.SECONDS, object : RxTaskListener {
                override fun onNext(period: Long) {
                    MyLog.e(Constant.TAG, "同步后台数据  ${Thread.currentThread().name}")
                    //1.非首次执行时清理上一轮请求
                    if (!isFirstSyncTick) {
                        // Cancels requests from the previous tick that are still in flight, so a
                        // call slower than 300 seconds is dropped and its record is sent again by
                        // this tick's retries.
                        mDisposable.clear()
                        MyLog.e(Constant.TAG, "清楚 mDisposable")
                    }
                    // isFirstSyncTick is never set back to true, so after a second onStartCommand
                    // the new timer's first tick also clears.
                    isFirstSyncTick = false
                    //2.每天检查一次 App URL (after the clear, so its request is not cancelled)
                    checkAppUrl()
                    //3.上传机器故障
                    uploadMachineFault()
                    //4.控制板重启
                    BaseUtils.restartSystem()
                    //5.检查串口服务是否存在
                    checkServiceIsRun()
                    //6.上传机器温度
                    tempCounter++
                    if (tempCounter % 2 == 0) {   // 2 * 300s = 600s = 10min
                        // tempCounter goes 1 on the first tick (skipped), then 2 on the second
                        // (upload, reset to 0), so the first upload comes about 315 seconds after
                        // start and then every 600 seconds.
                        uploadMachineTemp()
                        tempCounter = 0
                    }

                    // ========== 7-10. 重试待上传数据 ==========
                    //7.重试待上传的支付记录
                    uploadPendingPayments()
                    //8.重试待上传的销售记录
                    uploadPendingSales()

                    //9.重试待上传的退款记录
                    uploadPendingRefunds()

                    //10.重试上传交易
                    uploadPendingTransactions()
                    //11.重试上传现金流
                    uploadCashFlow()
                }
            }, AndroidSchedulers.mainThread())

        // Both steps run once for each onStartCommand, not on every tick.
        zipLogFile()
        deleteFaultRecord()
    }

    // Track last execution time
    var urlLastCheckDate: String? = null
    /**
     * Refreshes the AppUrl once per calendar day
     */
    private fun checkAppUrl() {
        // Get last check time
        val appUrl = RealmHelper.getInstance().getAppUrl()
        // A missing AppUrl, a missing lastCheckDate or text that does not match the pattern all
        // give null, which forces a refresh below.
        val lastCheckDate = appUrl?.lastCheckDate?.let {
            try {
                val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                formatter.parse(it)
            } catch (e: Exception) {
                null
            }
        }
        val now = Date()
        // Check if URL should be refreshed
        if (lastCheckDate == null || !isSameDay(lastCheckDate, now)) {
            // Despite the log text, this fires on the first tick of each new calendar day, not at
            // midnight; for example a check stored at 23:50 is followed by a refresh at the first
            // tick after 00:00.
            MyLog.e(Constant.TAG, "🌙 Midnight trigger → check App URL")
            getAppUrl()
        }
    }

    /**
     * Checks if two dates are on the same calendar day
     */
    private fun isSameDay(date1: Date?, date2: Date): Boolean {
        // A null date counts as a different day, so callers refresh.
        if (date1 == null) return false
        val cal1 = Calendar.getInstance().apply { time = date1 }
        val cal2 = Calendar.getInstance().apply { time = date2 }
        // Year and day-of-year are both compared in the default time zone; the same day-of-year in
        // different years is not the same day.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
    }
    /**
     * Network call to refresh App URL
     */
    private fun getAppUrl() {
        // The result is saved only on onNext; a failure leaves the stored AppUrl and its
        // lastCheckDate as they were, so the next tick checks again.
        mDisposable.add(HttpUtils.rxNet(HttpUtils.provideHttpService().appUrl, object :
            OnHttpListener<AppUrl> {
            override fun onNext(data: AppUrl) {
                MyLog.e(Constant.TAG, "AppUrl : $data")
                RealmHelper.getInstance().saveAppUrl(data)
            }
            override fun onNoMatch(data: AppUrl) {
                MyLog.e(Constant.TAG, "FULL RESPONSE: $data")
                MyLog.e(Constant.TAG, "App Url Fetch Failed：$data")
            }
            override fun onError(e: Throwable?) {
                MyLog.e(Constant.TAG, "App Url Fetch Failed: ${e?.message}")
            }
        }))
    }

    /**
     * Counts sync ticks between temperature uploads; reset to 0 after each upload so it never
     * grows past 2.
     */
    var tempCounter = 0
    /**
     * With no stored temperature row, both readings are sent as 0.0.
     */
    private fun uploadMachineTemp() {
        // Get current machine temperature from Realm
        val machineTemperature:MachineTemperature? = RealmHelper.getInstance().findTemperature()

        // Build request
        val request = MachineTempRequest(
            machineId = SPUtil.getString("machineId", ""),
            machineTemperature = machineTemperature?.machineTemperature ?: 0.0,
            refrigerationTemperature = machineTemperature?.refrigerationTemperature ?: 0.0
        )
        // Send request
        mDisposable.add(HttpUtils.rxNet(HttpUtils.provideHttpService().uploadMachineTemp(request), object :
            OnHttpListener<Response<Any>> {
            override fun onNext(data: Response<Any>) {
              MyLog.e(Constant.TAG, "Temperature Upload Successful")
            }
            override fun onNoMatch(data: Response<Any>) {
                MyLog.e(Constant.TAG, "Temperature Upload Failed：${data.msg}")
            }
            override fun onError(e: Throwable?) {
               MyLog.e(Constant.TAG, "Temperature Upload Failed: ${e?.message}")
            }
        }))
    }

    /**
     * Upload all pending payment records to server
     */
    private fun uploadPendingPayments() {
        // One request per stored payment; a payment is removed from Realm only after the server
        // answers with a matching response.
        val pendingPayments = RealmHelper.getInstance().findAllPendingPayments()

        if (pendingPayments.isEmpty()) {
            MyLog.e(Constant.TAG, "✓ No pending payments to retry")
            return
        }
        MyLog.e(Constant.TAG, "🔄 Retrying ${pendingPayments.size} pending payment(s)")
        // Requests are sent in parallel, not one after another, and all go into mDisposable.
        pendingPayments.forEach { payment ->
            MyLog.e(Constant.TAG, "📤 Retrying payment: ${payment.transactionId}")
            mDisposable.add(HttpUtils.rxNet(HttpUtils.provideHttpService().uploadPayment(payment),object : OnHttpListener<Response<Boolean>> {
                override fun onNext(data: Response<Boolean>) {
                    MyLog.e(Constant.TAG, "✓ Payment uploaded: ${payment.transactionId}")
                    // On onNoMatch or onError the payment stays in Realm and is sent again on the
                    // next tick.
                    RealmHelper.getInstance().deleteNuPayment(payment.transactionId)
                }
                override fun onNoMatch(data: Response<Boolean>) {
                    MyLog.e(Constant.TAG, "❌ Payment upload failed: ${data.msg}")
                }
                override fun onError(e: Throwable?) {
                    MyLog.e(Constant.TAG, "❌ Payment upload error: ${e?.message}")
                }
            }))
        }
    }

    /**
     * Upload all pending sales records to server, one request per transaction
     */
    private fun uploadPendingSales() {
        // Sales are sent in batches keyed by transactionId, one request per transaction.
        val pendingSales = RealmHelper.getInstance().findAllPendingSales()
        if (pendingSales.isEmpty()) {
            MyLog.e(Constant.TAG, "✓ No pending sales to retry")
            return
        }
        // Group sales by transaction
        val groupedSales = pendingSales.groupBy { it.transactionId }
        MyLog.e(Constant.TAG, "🔄 Retrying ${groupedSales.size} pending sale transaction(s)")
        // For example 5 stored rows across 2 transaction ids give 2 requests, one with the 3 rows
        // of the first id and one with the 2 rows of the other.
        groupedSales.forEach { (transactionId, sales) ->
            MyLog.e(Constant.TAG, "📤 Retrying ${sales.size} sale(s) for: $transactionId")
            mDisposable.add(HttpUtils.rxNet(HttpUtils.provideHttpService().uploadSale(ArrayList(sales)),object : OnHttpListener<Response<Boolean>> {
                override fun onNext(data: Response<Boolean>) {
                    MyLog.e(Constant.TAG, "✓ Sale uploaded: $transactionId")
                    // Success deletes every stored sale of that transaction; failure keeps all of
                    // them for the next tick.
                    RealmHelper.getInstance().deleteNuSalesByTransaction(transactionId)
                }
                override fun onNoMatch(data: Response<Boolean>) {
                    MyLog.e(Constant.TAG, "❌ Sale upload failed: ${data.msg}")
                }
                override fun onError(e: Throwable?) {
                    MyLog.e(Constant.TAG, "❌ Sale upload error: ${e?.message}")
                }
            }))
        }
    }

    /**
     * Upload all pending refund records to server
     */
    private fun uploadPendingRefunds() {
        // One request per stored refund; only a matching response deletes it, so failed refunds
        // are retried each tick.
        val pendingRefunds = RealmHelper.getInstance().findAllPendingRefunds()
        if (pendingRefunds.isEmpty()) {
            MyLog.e(Constant.TAG, "✓ No pending refunds to retry")
            return
        }
        MyLog.e(Constant.TAG, "🔄 Retrying ${pendingRefunds.size} pending refund(s)")

        // Each refund is captured by its own listener, so deletion targets the refund that was
        // sent.
        pendingRefunds.forEach { refund ->
            MyLog.e(Constant.TAG, "📤 Retrying refund: ${refund.transactionId}")
            mDisposable.add(HttpUtils.rxNet(HttpUtils.provideHttpService().uploadRefund(refund),object : OnHttpListener<Response<Any>> {
                override fun onNext(data: Response<Any>) {
                   MyLog.e(Constant.TAG, "✓ Refund uploaded: ${refund.transactionId}")
                    // Deletion is keyed by transactionId, so every refund row sharing that id is
                    // affected as RealmHelper defines.
                    RealmHelper.getInstance().deleteNuRefund(refund.transactionId)
                }
                override fun onNoMatch(data: Response<Any>) {
                   MyLog.e(Constant.TAG, "❌ Refund upload failed: ${data.msg}")
                }
                override fun onError(e: Throwable?) {
                    MyLog.e(Constant.TAG, "❌ Refund upload error: ${e?.message}")
                }
            }))
        }
    }

    /**
     * Upload all pending transaction records to server
     */
    private fun uploadPendingTransactions() {
        // Transactions go to the loyalty service, not the main one used by the other uploads.
        val pendingTransactions = RealmHelper.getInstance().findAllPendingTransaction()
        if (pendingTransactions.isEmpty()) {
            MyLog.e(Constant.TAG, "✓ No pending transactions to retry")
            return
        }
        MyLog.e(Constant.TAG, "🔄 Retrying ${pendingTransactions.size} pending transaction(s)")
        pendingTransactions.forEach { transaction ->
            MyLog.e(Constant.TAG, "📤 Retrying transaction: ${transaction.transactionId}")
            // The Realm record is copied into a TransactionRequest; an empty userRewardIds list is
            // sent as null, and createdAt is sent as transactionDatetime.
            mDisposable.add(HttpUtils.rxNet(HttpUtils.provideLoyaltyHttpService().uploadTransaction(
                TransactionRequest(
                    transactionId = transaction.transactionId,
                    machineIdentifier = transaction.machineIdentifier,
                    userId = transaction.userId,
                    userRewardIds = transaction.userRewardIds.map { it.value }.ifEmpty { null },
                    transactionTypeCode = transaction.transactionTypeCode,
                    statusCode = transaction.statusCode,
                    productTypeCode = transaction.productTypeCode,
                    totalPriceAmount = transaction.totalPriceAmount,
                    totalPaidAmount = transaction.totalPaidAmount,
                    productAmount = transaction.productAmount,
                    failedAmount = transaction.failedAmount,
                    successAmount = transaction.successAmount,
                    brandId = transaction.brandId,
                    transactionDatetime = transaction.createdAt
                )
            ),object : OnHttpListener<Response<Any>> {
                override fun onNext(data: Response<Any>) {
                    MyLog.e(Constant.TAG, "✓ Transaction uploaded: ${transaction.transactionId}")
                    // Only a matching response deletes the stored transaction; any other result
                    // leaves it for the next tick.
                    RealmHelper.getInstance().deleteNuTransactionByTransaction(transaction.transactionId)
                }
                override fun onNoMatch(data: Response<Any>) {
                    MyLog.e(Constant.TAG, "❌ Transaction upload failed: ${data.msg}")
                }
                override fun onError(e: Throwable?) {
                    MyLog.e(Constant.TAG, "❌ Transaction upload error: ${e?.message}")
                }
            }))
        }
    }

    // ============ Request Models ============

    data class MachineTempRequest(
        val machineId: String?,
        val machineTemperature: Double,
        val refrigerationTemperature: Double
    )

    /**
     * 检查串口服务是否存在，不存在就启动
     */
    private var mIsServiceExisted = false
    /**
     * Checked on every tick, so a SerialPortService that stops later is started again.
     */
    private fun checkServiceIsRun() {
        // The lookup is by class name, so it finds SerialPortService only if that exact service
        // class is running.
        mIsServiceExisted =
            BaseUtils.isServiceExisted(App.instance.applicationContext, SerialPortService::class.java.name)
        Log.e("----", "主串口服务是否存在：isServiceExisted= $mIsServiceExisted")
        if (!mIsServiceExisted) { //不存在服务就重启下
            // startService on an already running service only delivers a new start command, so
            // calling it when the check is wrong does not create a second instance.
            App.instance.startService(Intent(this, SerialPortService::class.java))
        }
    }

    /**
     * Sends at most 3 fault records per tick and counts only faults whose faultDesc is empty;
     * faults with a description are skipped and don't count toward the cap.
     */
    private fun uploadMachineFault() {
        val machineFaults = RealmHelper.getInstance().findMachineFaultActiveAll()
        var uploadNum = 0
        if (machineFaults != null) {
            for (machineFault in machineFaults) {
                // For example, with 5 active faults of which 2 have a description, the other 3 are
                // all sent; with 6 empty-description faults only the first 3 are.
                if (uploadNum >= 3) {
                    break
                }
                // The cap is counted when a request is started, not when it succeeds.
                if (TextUtils.isEmpty(machineFault.faultDesc)) {
                    uploadNum++
                    mDisposable.add(HttpUtils.rxNet(HttpUtils.provideHttpService().uploadMachineFault(machineFault),object: OnHttpListener<Response<String>>{
                        override fun onError(e: Throwable?) {
                        }

                        override fun onNext(data: Response<String>) {
                            // Success marks the fault uploaded and saves it; on failure nothing
                            // changes, so it is sent again on a later tick.
                            machineFault.uploadStatus = true
                            RealmHelper.getInstance().updateMachineFault(machineFault)
                        }

                        override fun onNoMatch(data: Response<String>) {
                        }


                    }))
                }
            }
        }
    }

    /**
     * Deletes stored faults whose happen date is more than 7 days old. Runs once per start, not on
     * every tick.
     */
    private fun deleteFaultRecord() {
        val machineFaults = RealmHelper.getInstance().findMachineFaultAll()
        if (machineFaults != null) {
            for (machineFault in machineFaults) {
                val happenDateStr = machineFault.happenDateStr
                if (happenDateStr != null) {
                    val cal = Calendar.getInstance()
                    // The cutoff is now minus 7 days, keeping the current time of day.
                    cal.add(Calendar.DATE, -7)
                    // Keeps only the date part before any "T"; a string without "T" is used whole.
                    val data = happenDateStr.split("T".toRegex()).toTypedArray()[0]
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val dataTime = format.parse(data).time
                    // The parsed date is midnight, so a fault from exactly 7 days ago is deleted
                    // unless this runs at midnight, while one from 6 days ago is kept.
                    if (dataTime < cal.time.time) {
                        RealmHelper.getInstance().deleteMachineFault(happenDateStr)
                    }
                }
            }
        }
    }

    /**
     * parse below can throw ParseException when createDateStr does not match the pattern; the
     * exception leaves this method.
     */
    @Throws(ParseException::class)
    private fun uploadFaultOrder() {
        val orders = RealmHelper.getInstance().findOrderAll()
        MyLog.e("====", "orders.size = " + orders?.size)
        // Counts every order examined, uploaded or not, so at most 10 orders are looked at per
        // event.
        var count = 0
        if (orders != null) {
            for (order in orders) {
                if (count >= 10) {
                    MyLog.e("====", "结束 上传订单 count = $count  --- mDisposable.size() = ${mDisposable.size()}")
                    break
                }
                // The cap applies to orders looked at, not orders sent; the 11th order is not
                // examined even if none of the first 10 qualified.
                count++
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                // A missing create date is set to now and saved. Such an order then qualifies only
                // through uploadStatus 2 until it is an hour old.
                if (order.createDateStr == null) {
                    order.createDateStr = dateFormat.format(Date())
                    RealmHelper.getInstance().updataOrder(order)
                }
                val date = dateFormat.parse(order.createDateStr)
                // An order is sent when its uploadStatus is 2 or it was created more than 60 * 60
                // * 1000 = 3,600,000 ms (one hour) ago; for example, one created 30 minutes ago
                // with another status is skipped.
                if ((order.uploadStatus == 2 || date.time < Date().time - 60 * 60 * 1000)
                ) {
                    uploadOrderStatus(order)
                }
                MyLog.e("====", "上传订单 count = $count")
            }
        }
    }

    /**
     * Number of cash flow uploads started but not yet answered; it carries over between ticks and
     * is decremented in each callback.
     */
    private var upLoadCashFlowNum = 0

    /**
     * Looks at up to 12 stored cash flows per tick, sends only those with uploadStatus 2, and
     * keeps at most 4 requests in flight.
     */
    private fun uploadCashFlow() {
        //现金流
        val cashFlows = RealmHelper.getInstance().findCashFlowAll()
        var count = 0
        if (cashFlows != null) {
            for (cashFlow in cashFlows) {
                // The cap of 12 counts records looked at, whatever their status.
                if (count >= 12) {
                    MyLog.e("====", "结束 上传现金 count = $count  -- ${mDisposable.size()}")
                    break
                }
                count++
                if (cashFlow.uploadStatus == 2) {
                    // For example, with the counter at 0 and 6 eligible records among the first
                    // 12, 4 are sent this tick and the other 2 wait for a later tick.
                    if (upLoadCashFlowNum < 4) {
                        upLoadCashFlowNum++
                        MyLog.e(Constant.TAG, "上传 CashFlow= $cashFlow")
                        mDisposable.add(HttpUtils.rxNet(HttpUtils.provideHttpService().uploadCashFlow(cashFlow),object : OnHttpListener<Response<Any>> {
                            override fun onNext(data: Response<Any>) {
                                MyLog.e(Constant.TAG, "上传现金流 data = $data")
                                RealmHelper.getInstance().deleteCashFlow(cashFlow.cashFlowNo)
                                upLoadCashFlowNum--
                            }
                            override fun onNoMatch(data: Response<Any>) {
                                MyLog.e(Constant.TAG, "上传现金流 data = $data")
                                // On failure the record is saved with status 2 again, so it stays
                                // eligible for the next tick.
                                cashFlow.uploadStatus = 2
                                RealmHelper.getInstance().updateCashFlow(cashFlow)
                                upLoadCashFlowNum--
                            }
                            override fun onError(e: Throwable?) {
                                MyLog.e(Constant.TAG, "上传现金流 onError = ${e?.message}")
                                cashFlow.uploadStatus = 2
                                RealmHelper.getInstance().updateCashFlow(cashFlow)
                                upLoadCashFlowNum--
                            }


                        })
                        )
                    }
                }
            }
        }
    }



    /**
     * Posts the order on RxBus, fills in default values, then sends it by one of two server calls
     * depending on payType; the stored order is deleted only after a matching response.
     */
    private fun uploadOrderStatus(realmOrder: RealmOrder) {
        // The post happens before the fields below are changed, so subscribers see the order as
        // stored.
        RxBus.post(realmOrder)
        // For example productNum 3 with productSuccessNum 1 gives productFailNum 2.
        realmOrder.productFailNum = realmOrder.productNum - realmOrder.productSuccessNum
        // Manual-input pick-up orders are rebuilt as an Order with a ProductDetail and sent to
        // updatePickUpBillResult; every other payType sends the RealmOrder itself to
        // uploadBillResult.
        if (realmOrder.payType == "PICK_UP_MANUAL_INPUT") {
            if (realmOrder.billStatus == null) {
                realmOrder.billStatus = "FAIL_MACHINE_FAULT"
            }
            if (realmOrder.machineReturnDateStr == null) {
                realmOrder.machineReturnDateStr =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
            }
            // Arguments are positional, so their order must match the Order constructor.
            val order = Order(
                realmOrder.payType,
                realmOrder.productId,
                realmOrder.productNum,
                realmOrder.machineTradeNo,
                realmOrder.createDateStr,
                realmOrder.status,
                realmOrder.billStatus,
                realmOrder.productSuccessNum,
                realmOrder.productFailNum,
                realmOrder.gzUsedNum,
                realmOrder.machineReturnDateStr
            )
            val resultDetail = ProductDetail(
                realmOrder.productId,
                realmOrder.productNum,
                realmOrder.unitPrice,
                realmOrder.productSuccessNum,
                realmOrder.productFailNum,
                realmOrder.gzUsedNum
            )
            order.resultDetail = resultDetail
            MyLog.e(Constant.TAG, "update Order = $order")
            val flowable =
                 HttpUtils.provideHttpService().updatePickUpBillResult(order)
            // Goes into mDisposable, so the next sync tick's clear cancels it if it is still
            // waiting.
            mDisposable.add(HttpUtils.rxNet(flowable  , object :OnHttpListener<Response<Any>>{
                override fun onError(e: Throwable?) {
                    MyLog.e(Constant.TAG, "onError 上传订单失败 ${e?.message}")
                }

                override fun onNext(data: Response<Any>) {
                    MyLog.e(Constant.TAG, "上传订单成功 ${realmOrder.machineTradeNo}")
                    // Deletion is by machineTradeNo; on onError or onNoMatch the order stays
                    // stored and is considered again at the next UploadFaultOrder event.
                    RealmHelper.getInstance().deleteOrderInfo(realmOrder.machineTradeNo)
                }

                override fun onNoMatch(data: Response<Any>) {
                    MyLog.e(Constant.TAG, "上传订单失败 $data -- ${realmOrder.machineTradeNo}")
                }


            }))
        } else {
            // Same defaults as the pick-up branch: a missing bill status becomes
            // FAIL_MACHINE_FAULT and a missing return time becomes now.
            if (realmOrder.billStatus == null) {
                realmOrder.billStatus = "FAIL_MACHINE_FAULT"
            }
            if (realmOrder.machineReturnDateStr == null) {
                realmOrder.machineReturnDateStr =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
            }
            MyLog.e(Constant.TAG, "update Order = " + realmOrder.machineTradeNo)

            // These default values are set on the object in memory and sent, but they are not
            // saved back to Realm here.
            mDisposable.add(HttpUtils.rxNet(HttpUtils.provideHttpService().uploadBillResult(realmOrder),object : OnHttpListener<Response<Boolean>> {
                override fun onError(e: Throwable?) {
                    MyLog.e(Constant.TAG, "onError 上传订单失败 ${e?.message}")
                }
                override fun onNext(data: Response<Boolean>) {
                    MyLog.e(Constant.TAG, "上传订单成功 ${realmOrder.machineTradeNo}")
                    RealmHelper.getInstance().deleteOrderInfo(realmOrder.machineTradeNo)
                }
                override fun onNoMatch(data: Response<Boolean>) {
                    MyLog.e(Constant.TAG, "上传订单失败 $data -- ${realmOrder.machineTradeNo}")
                }
            }))
        }
    }

    /**
     * Holds every network request; each sync tick clears it, and onDestroy clears it too.
     * Initialised when the service is constructed, so it is ready before onCreate uses it.
     */
    private val mDisposable = CompositeDisposable()
    /**
     * Holds only RxBus event registrations, kept apart so the per-tick clear does not drop them.
     */
    private val mEventDisposable = CompositeDisposable()
    /**
     * True only until the first tick of this service instance, so that tick skips the clear.
     */
    private var isFirstSyncTick = true
    /**
     * Asks the server for the prices of the two product ids listed here; each returned price is
     * saved and the whole list is then posted on RxBus.
     */
    fun getProPrice() {
        val requestedPrices: ArrayList<ProductPrice> = ArrayList()
        // The request is built from product ids only; the server's reply supplies the prices that
        // are saved.
        requestedPrices.add(ProductPrice(Constant.PRODUCT_ID_9, -0.01))
        requestedPrices.add(ProductPrice(Constant.PRODUCT_ID_10, -0.01))
        mDisposable.add(
            HttpUtils.rxNet(HttpUtils.provideHttpService().getListProductPrice(requestedPrices) ,object : OnHttpListener<Response<ArrayList<ProductPrice>>> {
            override fun onNext(data: Response<ArrayList<ProductPrice>>) {
                MyLog.e(Constant.TAG, "onNext 同步商品价格")
                data.data?.let { productPrices ->
                    for (proPrice in productPrices) {
                        MyLog.e(Constant.TAG, "商品价格：$proPrice")
                        RealmHelper.getInstance().updateProductPrice(proPrice)
                    }
                    RxBus.post(productPrices)
                }
            }

            override fun onError(e: Throwable?) {
                MyLog.e(Constant.TAG, "onError =${e?.message} ")
            }

            override fun onNoMatch(data: Response<ArrayList<ProductPrice>>) {
                MyLog.e(Constant.TAG, "onNoMatch")
            }
        }
    ))
    }

    /**
     * Per service instance; only the first successful clean-time response is passed on with
     * sendCleanTime, later ones are only saved.
     */
    private var isFirstGetCleanTime = true

    /**
     * 获取清洗时间
     */
    fun getCleanTime() {
        // Sent as an empty request object; the server's reply supplies the setting.
        val machineCleanSetting = MachineCleanSetting()
        mDisposable.add(HttpUtils.rxNet(HttpUtils.provideHttpService().getLatestCleanSetting(machineCleanSetting),
            object : OnHttpListener<Response<MachineCleanSetting>> {

                override fun onNext(data: Response<MachineCleanSetting>) {
                    MyLog.e(Constant.TAG, "onNext 获取清洗时间")
                    data.data?.let {
                        RealmHelper.getInstance()
                            .updateMachineCleanTime(it)
                        // The flag is cleared only when data is present, so a reply with no data
                        // leaves the first send still pending.
                        if (isFirstGetCleanTime) {
                            BaseUtils.sendCleanTime(it)
                            isFirstGetCleanTime = false
                        }
                    }
                }

                override fun onError(e: Throwable?) {
                    MyLog.e(Constant.TAG, "onError =${e?.message} ")
                }

                override fun onNoMatch(data: Response<MachineCleanSetting>) {
                    MyLog.e(Constant.TAG, "onNoMatch")
                }
            }))
    }

    /**
     * 获取支付方式
     */
    fun getPayType() {
        // Sends an empty MachinePayTypeSwitch as the request; the reply's pay type switch is saved
        // and then posted on RxBus.
        val payTypeSwitch = MachinePayTypeSwitch()
        mDisposable.add(HttpUtils.rxNet(HttpUtils.provideHttpService().getLatestPaymentType(payTypeSwitch),object : OnHttpListener<Response<MachinePayTypeSwitch>> {
            override fun onNext(data: Response<MachinePayTypeSwitch>) {
                MyLog.e(Constant.TAG, "onNext  同步支付方式: ${data.data}")
                data.data?.let {
                    RealmHelper.getInstance().updatePayType(it)
                    // Posted after the Realm save, so subscribers can read the stored value.
                    RxBus.post(it)
                }
            }

            override fun onError(e: Throwable?) {
                MyLog.e(Constant.TAG, "onError =${e?.message} ")
            }

            override fun onNoMatch(data: Response<MachinePayTypeSwitch>) {
                MyLog.e(Constant.TAG, "onNoMatch")
            }

        }))
    }

    /**
     * The log zip stream; disposed at the start of each zipLogFile call, when it completes, and in
     * onDestroy.
     */
    var upLogDisposable: Disposable? = null
    private fun zipLogFile() {
        upLogDisposable?.dispose()
        // For each file in the log folder, named by date, this deletes files older than 7 days,
        // zips files from earlier days, and emits each zip for upload. Today's log is left alone.
        upLogDisposable = Flowable.create(FlowableOnSubscribe<File> { e ->
            val cal = Calendar.getInstance()
            cal.add(Calendar.DATE, -7)
            val dataFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val file = getLogFilePath()
            if (file.exists()) {
                val listFile = file.listFiles()
                listFile?.let {
                    for (logFile in it) {
                        // parse reads only the leading date, so a name like a date followed by
                        // ".zip" still parses; a name that does not start with a date throws, and
                        // that ends the stream through onError, leaving the remaining files for
                        // the next start.
                        val time = dataFormat.parse(logFile.name).time
                        if (time < cal.time.time) {
                            deleteFile(logFile)
                        } else if (logFile.name != dataFormat.format(Date())) {
                            var zippedLog: File? = null
                            // A file already ending in .zip is reused; otherwise the zip path is
                            // the log path with ".zip" added.
                            if (logFile.absolutePath.endsWith(".zip")) {
                                zippedLog = logFile
                            } else {
                                zippedLog = File(logFile.absolutePath + ".zip")
                            }
                            if (!zippedLog.exists()) {
                                // The plain log is deleted only when zipping reports success, so a
                                // failed zip keeps the original for the next start.
                                if (zipFile(logFile)) {
                                    deleteFile(logFile)
                                }
                            }
                            if (zippedLog.exists()) {
                                // A zip left from an earlier start whose upload failed is emitted
                                // again here, which is how old logs are retried.
                                e.onNext(zippedLog)
                            }
                        }
                    }
                }
            }
            // Completes after every file has been looked at, even if some could not be zipped.
            e.onComplete()
        }, BackpressureStrategy.ERROR)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({
                MyLog.e(Constant.TAG, "上传日志文件 subscribe = $it")
                updataLogFile(it)
            }, {
                MyLog.e(Constant.TAG, "updata zipLog onError=${it.message}")
            }, {
                // Disposed once every zip has been sent on.
                upLogDisposable?.dispose()
            })
    }

    /**
     * Uploads one zipped log as a multipart form field named logFile.
     */
    private fun updataLogFile(file: File) {
        // The file is read from disk when the request is sent, so it must still exist until then.
        val requestFile = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        val body = MultipartBody.Part.createFormData("logFile", file.name, requestFile)

        val service = HttpUtils.provideHttpService()
        mDisposable.add(HttpUtils.rxNet(service.uploadMachineLogFile(body),
            object : OnHttpListener<Response<Any>> {

                override fun onNext(data: Response<Any>) {
                    MyLog.e(Constant.TAG, "log onNext 上传成功")
                    // The zip is deleted only on success; otherwise it remains and is sent again
                    // the next time zipLogFile runs.
                    deleteFile(file)
                }

                override fun onError(e: Throwable?) {
                    MyLog.e(Constant.TAG, "log onError ${e?.message}")
                }

                override fun onNoMatch(data: Response<Any>) {
                    MyLog.e(Constant.TAG, "log onNoMatch 上传失败：$data")
                }
            }))
    }

    /**
     * Stops everything this service started: the timer, the login listener, all requests, event
     * registrations and the log stream.
     */
    override fun onDestroy() {
        super.onDestroy()
        MyLog.e(Constant.TAG, "AutoSyncService  onDestroy ")
        // The timer is disposed before mDisposable is cleared, so no later tick can add new
        // requests after the clear.
        RxUtil.dispose(disposable)
        RxUtil.dispose(loginInitDisposable)
        // clear() cancels any network calls still in flight.
        mDisposable.clear()
        mEventDisposable.clear()
        upLogDisposable?.dispose()
    }
}
