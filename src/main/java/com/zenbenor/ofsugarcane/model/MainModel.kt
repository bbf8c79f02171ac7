/*
 * Drives the main vending screen's data. It pulls machine setup, prices, pay types, banners and
 * ads from the server or from the local Realm and SharedPreferences caches and hands them to
 * MainVM. It pushes orders, fault codes, sales, payments, refunds, transactions, screenshots and
 * the Realm file back up. Construction starts the work: initEvent subscribes to RxBus events and
 * two periodic tasks, then initData checks stored credentials and either loads at once or waits
 * for a LoginSucceed event. Requests live in mDisposable, bus subscriptions and timers in
 * mEventDisposable, and the pay-result poll in its own disposables, so each group can be cancelled
 * on its own; onDestory stops all of them.
 */
package com.zenbenor.ofsugarcane.model

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenbenor.ofsugarcane.App
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.data.bean.Ads
import com.zenbenor.ofsugarcane.data.bean.ApiResponse
import com.zenbenor.ofsugarcane.data.bean.AppUrl
import com.zenbenor.ofsugarcane.data.bean.Banner
import com.zenbenor.ofsugarcane.data.bean.CreditCardStatus
import com.zenbenor.ofsugarcane.data.bean.Event
import com.zenbenor.ofsugarcane.data.bean.GetUserRequest
import com.zenbenor.ofsugarcane.data.bean.MachineCleanRecord
import com.zenbenor.ofsugarcane.data.bean.MachineFault
import com.zenbenor.ofsugarcane.data.bean.MachineInfo
import com.zenbenor.ofsugarcane.data.bean.MachinePayTypeSwitch
import com.zenbenor.ofsugarcane.data.bean.MachineStatus
import com.zenbenor.ofsugarcane.data.bean.NuPayment
import com.zenbenor.ofsugarcane.data.bean.NuRefund
import com.zenbenor.ofsugarcane.data.bean.NuSale
import com.zenbenor.ofsugarcane.data.bean.Order
import com.zenbenor.ofsugarcane.data.bean.OtherArgument
import com.zenbenor.ofsugarcane.data.bean.PayQRCode
import com.zenbenor.ofsugarcane.data.bean.PickUpCode
import com.zenbenor.ofsugarcane.data.bean.ProductDetail
import com.zenbenor.ofsugarcane.data.bean.ProductPrice
import com.zenbenor.ofsugarcane.data.bean.RealmOrder
import com.zenbenor.ofsugarcane.data.bean.Response
import com.zenbenor.ofsugarcane.data.bean.Transaction
import com.zenbenor.ofsugarcane.data.bean.TransactionRequest
import com.zenbenor.ofsugarcane.data.bean.UserData
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.listener.RxTaskListener
import com.zenbenor.ofsugarcane.netapi.HttpUtils
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.AdsSyncManager
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.utils.RxUtil
import com.zenbenor.ofsugarcane.utils.SPUtil
import com.zenbenor.ofsugarcane.utils.ToastUtil
import com.zenbenor.ofsugarcane.viewmodel.MainVM
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Every result reaches the screen only through the MainVM passed in here. Construction already
 * starts subscriptions, timers and requests, so each instance needs a matching onDestory call.
 */
class MainModel(mainVM: MainVM) : BaseModel() {

    /**
     * Public and mutable; every callback reads it when it fires, so replacing it redirects later
     * results.
     */
    var mMainVM: MainVM = mainVM
    /**
     * Holds the bus subscriptions and the two periodic tasks from initEvent. It is emptied with
     * clear() rather than dispose(), so the container stays usable and initEvent can register into
     * it again.
     */
    var mEventDisposable = CompositeDisposable()
    /**
     * Gate for the pay-result poll: true means no query is in flight. A tick that finds it true
     * sets it false and sends one query. Within this class only disposedTimer sets it back to
     * true.
     */
    var isResponse = true
    /**
     * The countdown that drives the pay-result poll.
     */
    private var disposable: Disposable? = null
    /**
     * Bus subscription that ends the poll when a PayQRCode is posted.
     */
    private var rxBusDisposable: Disposable? = null
    // The pay-result queries, kept apart so ending a poll cancels no other request.
    private val payResultDisposable = CompositeDisposable()

    /**
     * Last QR response from submitOrder. getOrderPayResult reads its machineTradeNo with !!, so
     * submitOrder must have succeeded first.
     */
    private var payInfo: PayQRCode? = null
    /**
     * Last fault code that went on to upload; used only to drop repeated Z002 reports.
     */
    private var beforeFailCode = ""
    /**
     * Set after the first E50D is turned into AL48 by transformMachineFaultCode; nothing in this
     * class clears it.
     */
    private var cupLastFallOblique = false

    /**
     * One-shot LoginSucceed subscription created by waitForLoginThenContinue.
     */
    private var loginSuccessDisposable: Disposable? = null
    /**
     * Lets getMachineProductPrice call notifyLoadComplete only after its first successful
     * non-empty load.
     */
    private var isFirstLoad = true

    /**
     * Built on first use, which is the first ads response that carries data.
     */
    private val adsSyncManager by lazy {
        AdsSyncManager(App.instance)
    }

    /**
     * Subscriptions and timers exist before initData runs, because initData can start requests or
     * open the login screen straight from the constructor.
     */
    init {
        MyLog.e(Constant.TAG, "MainModle")
        initEvent()
        initData()
    }

    private fun initEvent() {
        // Clearing first means a second call replaces the subscriptions instead of stacking
        // duplicates that would each fire.
        mEventDisposable.clear()

        // A RealmOrder posted on the bus is handed to MainVM to cancel the current timed-out
        // order; null posts are ignored.
        mEventDisposable.add(RxBus.register(RealmOrder::class.java) { realmOrder ->
            MyLog.e(Constant.TAG, "收到订单上传消息  realmOrder = $realmOrder")
            if (realmOrder != null) {
                mMainVM.setCancelCurrentTimeOutOrder(realmOrder)
            }
        })

        // Registered on the raw ArrayList class, so any ArrayList posted on the bus lands here,
        // and elements are checked with is before use. A non-empty list always triggers
        // updateProductPrices; then only the first ProductPrice whose saleSwitch is ON goes to
        // setInitData. Example: with [A OFF, B ON, C ON], only B is sent.
        mEventDisposable.add(RxBus.register(ArrayList::class.java) { list ->
            if (list != null && list.size > 0) {
                mMainVM.updateProductPrices()
                for (element in list) {
                    if (element is ProductPrice && element.saleSwitch == "ON") {
                        mMainVM.setInitData(element, null)
                        break
                    }
                }
            }
        })

        // A new pay-type setting goes to setInitData with no product.
        mEventDisposable.add(RxBus.register(MachinePayTypeSwitch::class.java) { payType ->
            if (payType != null) {
                mMainVM.setInitData(null, payType)
            }
        })

        // Each StartLoginActivity event opens the login screen through MainVM.
        mEventDisposable.add(RxBus.register(Event.StartLoginActivity::class.java) { event ->
            mMainVM.startLoginActivity()
        })

        // Credit-card payment results go to MainVM as received, with no null check.
        mEventDisposable.add(RxBus.register(CreditCardStatus::class.java) { creditCardStatus ->
            MyLog.e(Constant.TAG, "收到信用卡返回支付结果 :$creditCardStatus")
            mMainVM.creditCardOrderStatus(creditCardStatus)
        })

        // Machine status data goes to MainVM as received, with no null check.
        mEventDisposable.add(RxBus.register(MachineStatus::class.java) { status ->
            MyLog.e(Constant.TAG, "Receive machine status data :$status")
            mMainVM.setMachineStatus(status)
        })

        mEventDisposable.add(RxBus.register(Event.MqttUpdate::class.java) {
            // An MQTT update request runs getMachineInfo again with its own callback object.
            getMachineInfo(MainModelMqttUpdateCallback(this@MainModel))
        })

        mEventDisposable.add(RxBus.register(Event.MqttScreenshot::class.java) {
            // An MQTT screenshot request is passed to MainVM, which takes the picture.
            mMainVM.takeScreenshot()
        })

        mEventDisposable.add(RxBus.register(Event.MqttUploadSqlite::class.java) {
            // An MQTT request uploads the whole Realm file.
            uploadRealmToServer()
        })

        // Fault codes follow different paths. Z002 always updates the status display. Z000 and
        // Z003 both call setIsChange(false), but Z000 stops there and is never uploaded, while
        // Z003 goes on to upload. Every other code goes straight to upload; further duplicates are
        // filtered in uploadMachineFaultCode.
        mEventDisposable.add(RxBus.register(Event.MachineFault::class.java) {
            if (it.code == "Z002") {
                mMainVM.showMachineStatus(it.code)
            }

            if ("Z000" == it.code) {
                mMainVM.setIsChange(false)
                return@register
            }

            if ("Z003" == it.code) {
                mMainVM.setIsChange(false)
            }

            // A Z002 that equals the last uploaded code is dropped, so a run of Z002 reports
            // uploads once. Example: Z002, Z002, Z000, Z002 uploads only the first, because Z000
            // returns before beforeFailCode changes.
            if (it.code == "Z002" && beforeFailCode == it.code) {
                return@register
            }

            // Updated only for codes that go on to upload, so a different code in between lets the
            // next Z002 through. Example: Z002, E316, Z002 uploads all three.
            beforeFailCode = it.code
            uploadMachineFaultCode(it.code)
        })

        // Applies the temperature flag from the received arguments to the status bar.
        mEventDisposable.add(RxBus.register(OtherArgument::class.java) {
            MyLog.e(Constant.TAG, "收到是否播放视频的消息 $it")
            if (it != null) {
                mMainVM.changeStatusBar(it.isShowTemperature)
            }
        })

        // Forwards the reported Wi-Fi signal level to MainVM.
        mEventDisposable.add(RxBus.register(Event.WifiLevel::class.java) {
            MyLog.e(Constant.TAG, "收到wifi信号强度 ${it.level}")
            if (it != null) {
                mMainVM.setWifiLevel(it.level)
            }
        })

        // Clock task on the main thread, scheduled through RxUtil.rxTask with 0 and 10 seconds.
        mEventDisposable.add(
            RxUtil.rxTask(0L, 10L, TimeUnit.SECONDS, object : RxTaskListener {
                override fun onNext(period: Long) {
                    // A new SimpleDateFormat on each tick; the class is not thread-safe, and a
                    // local instance is never shared.
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                    mMainVM.setMachineTime(sdf.format(Date()))
                }
            }, AndroidSchedulers.mainThread())
        )

        // Periodic credential check through rxTask with 1 and 10 minutes. If both
        // SharedPreferences and Realm have lost the machine data, this opens the login screen
        // again.
        mEventDisposable.add(
            RxUtil.rxTask(1L, 10L, TimeUnit.MINUTES, object : RxTaskListener {
                override fun onNext(period: Long) {
                    checkMachineInfo(MainModelInitEventPeriodicCheck(this@MainModel))
                }
            }, AndroidSchedulers.mainThread())
        )
    }

    /**
     * Only starts video; a false flag does nothing.
     */
    private fun initBannerOrVideoData(isPlay: Boolean) {
        if (isPlay) {
            mMainVM.playVideo()
        }
    }

    // ==================== INITIALIZATION ====================

    private fun initData() {
        // checkMachineInfo answers synchronously, so one of the two branches below has run before
        // initData returns.
        checkMachineInfo { isOnline ->
            if (isOnline) {
                // Credentials are complete, so prices, pay type and ads load now.
                continueInitData()
            } else {
                // No credentials yet: loading is deferred until a LoginSucceed event is posted.
                waitForLoginThenContinue()
            }
        }
    }

    /**
     * Starts the price request first, then fills the screen from Realm without waiting for it, so
     * the cached pay type and prices appear at once. getMachineProductPrice pushes the server
     * prices when they arrive.
     */
    private fun continueInitData() {
        getMachineProductPrice()

        // May be whatever Realm holds, including nothing; setInitData receives it as is.
        val payType = RealmHelper.getInstance().findPayType()
        mMainVM.setInitData(null, payType)

        val prodPrice = RealmHelper.getInstance().findProductPriceAll()
        MyLog.e(Constant.TAG, "初始化价格 prodPrice = $prodPrice")

        if (prodPrice != null) {
            // Each product with saleSwitch ON is sent, one call per product. The bus handler and
            // handleLoadFailure send only the first.
            for (productPrice in prodPrice) {
                if (productPrice.saleSwitch == "ON") {
                    mMainVM.setInitData(productPrice, null)
                }
            }
        }

        // The temperature display defaults to shown when the flag was never saved.
        val isShowTemperature = SPUtil.getBoolean("is_show_temperature", true)
        mMainVM.changeStatusBar(isShowTemperature)

        // Called without a callback, so on failure the cached ads are read but not passed on here.
        getAdsFromServer()
    }

    private fun waitForLoginThenContinue() {
        // Drops any earlier wait, so two LoginSucceed subscriptions can never both run
        // continueInitData.
        loginSuccessDisposable?.dispose()

        // One-shot: the first LoginSucceed continues initialisation, then this subscription
        // removes itself.
        loginSuccessDisposable = RxBus.register(Event.LoginSucceed::class.java) {
            MyLog.e(Constant.TAG, "Login Successful, continue")

            continueInitData()

            loginSuccessDisposable?.dispose()
            loginSuccessDisposable = null
        }
    }

    // ==================== MACHINE CHECK ====================

    fun checkMachineInfo(onFinished: (Boolean) -> Unit) {
        MyLog.e(Constant.TAG, "checkMachineInfo")

        val machineNo = SPUtil.getString("machineNo", "")
        val machineId = SPUtil.getString("machineId", "")
        val finexusEmail = SPUtil.getString("KAYAAKU_EMAIL", "")
        val finexusPassword = SPUtil.getString("KAYAAKU_PASSWORD", "")
        val bearerToken = SPUtil.getString("loyaltyApiKey", "")

        // All five stored values must be non-empty, with null counting as empty, for the fast
        // path. One missing value sends the check to the Realm machine record.
        val isSPValid = !machineNo.isNullOrEmpty()
                && !machineId.isNullOrEmpty()
                && !finexusEmail.isNullOrEmpty()
                && !finexusPassword.isNullOrEmpty()
                && !bearerToken.isNullOrEmpty()

        if (isSPValid) {
            MyLog.e(Constant.TAG, "✅ SP data exist → continue")
            onFinished(true)
            return
        }

        val realmMachine = RealmHelper.getInstance().getMachineInfo()

        if (realmMachine != null) {
            MyLog.e(Constant.TAG, "⚠️ SP missing but Realm exist → restore to SP")

            // Restores all five preference keys from the saved machine record, overwriting any
            // that were still present.
            SPUtil.putString("machineNo", realmMachine.machineNo)
            SPUtil.putString("machineId", realmMachine.machineId)
            SPUtil.putString("KAYAAKU_EMAIL", realmMachine.finexusEmail)
            SPUtil.putString("KAYAAKU_PASSWORD", realmMachine.finexusPassword)
            SPUtil.putString("loyaltyApiKey", realmMachine.apiKey)

            onFinished(true)
            return
        }

        // With neither source, the login screen opens and the caller gets false; initData then
        // waits for LoginSucceed.
        MyLog.e(Constant.TAG, "❌ No SP & No Realm → start login")
        mMainVM.startLoginActivity()

        onFinished(false)
    }

    /**
     * Requests a payment QR code for the order. A response is stored in payInfo for the later
     * result poll and shown through createQRCode. Either failure path ends the order with
     * setOrderDone(null).
     */
    fun submitOrder(order: Order) {
        MyLog.e(Constant.TAG, "submitOrder")
        mDisposable.add(
            HttpUtils.rxNet(
                HttpUtils.provideHttpService().getOnlinePayQrCode(order),
                object : OnHttpListener<Response<PayQRCode>> {
                    override fun onNext(data: Response<PayQRCode>) {
                        MyLog.e(Constant.TAG, "onNext data= $data")
                        // Overwrites the previous QR response, so a poll started after this
                        // queries the newest trade number.
                        payInfo = data.data
                        mMainVM.createQRCode(data.data)
                    }

                    override fun onError(throwable: Throwable?) {
                        MyLog.e(Constant.TAG, "onError = ${throwable?.message}")
                        mMainVM.setOrderDone(null)
                    }

                    override fun onNoMatch(data: Response<PayQRCode>) {
                        MyLog.e(Constant.TAG, "onNoMatch data= $data")
                        mMainVM.setOrderDone(null)
                    }
                }, mMainVM, true)
        )
    }

    /**
     * Polls the payment result for payInfo. It first posts UploadFaultOrder and cancels any
     * earlier poll, then starts RxUtil.rxCountDown with 2 and 60 seconds. isResponse keeps at most
     * one query outstanding per tick. The poll stops when the tick value reaches 0, when a
     * PayQRCode is posted on the bus, or when disposedTimer is called elsewhere.
     */
    fun getOrderPayResult() {
        RxBus.post(Event.UploadFaultOrder())

        // Cancels any earlier poll, its query and its bus subscription before starting a new one.
        disposedTimer()

        disposable = RxUtil.rxCountDown(2, 60, TimeUnit.SECONDS, object : RxTaskListener {
            override fun onNext(interval: Long) {
                MyLog.e(Constant.TAG, "支付倒计时 =$interval")
                // disposedTimer sets isResponse back to true, so the tick that ends the poll still
                // sends one last query below.
                if (interval == 0L) {
                    disposedTimer()
                }

                if (isResponse) {
                    isResponse = false
                    MyLog.e(Constant.TAG, "查询订单结果： =${payInfo?.machineTradeNo}")
                    // Tracked in payResultDisposable, so disposedTimer cancels this query without
                    // touching other requests.
                    payResultDisposable.add(HttpUtils.rxNet(
                        HttpUtils.provideHttpService().getOnlinePayResult(payInfo!!.machineTradeNo),
                        MainModelGetOrderPayResultListener(this@MainModel)
                    ))
                }
            }
        })

        // Any PayQRCode on the bus ends the poll, whatever its trade number. The parameter shadows
        // the payInfo field and is used only for logging.
        rxBusDisposable = RxBus.register(
            PayQRCode::class.java,
            object : Consumer<PayQRCode> {
                override fun accept(payInfo: PayQRCode?) {
                    MyLog.e(Constant.TAG, "收到消息 ${payInfo?.machineTradeNo}")
                    // disposedTimer also disposes this subscription, so only the first PayQRCode
                    // after a poll starts has any effect.
                    disposedTimer()
                }
            })
    }

    /**
     * True when Realm already holds a fault that findMachineFault matches to this one.
     */
    private fun checkMachineFaultExist(machineFault: MachineFault): Boolean {
        val findMachineFault = RealmHelper.getInstance().findMachineFault(machineFault)
        return findMachineFault != null
    }

    /**
     * Builds a fault record from the code, its description and the current time to the second,
     * stores it in Realm, then uploads it. If findMachineFault already returns a record, nothing
     * is saved or sent. Saving before the request keeps the record locally even if the upload
     * fails; MachineFaultUploadListener receives the same object.
     */
    private fun uploadMachineFaultCode(faultCode: String) {
        // All five constructor values start null; only code, description and time are filled
        // below.
        val machineFault = MachineFault(null, null, null, null, null)
        machineFault.faultCode = faultCode
        machineFault.faultDesc = getFaultDescription(faultCode)

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        machineFault.happenDateStr = simpleDateFormat.format(Date())

        if (checkMachineFaultExist(machineFault)) {
            MyLog.e(Constant.TAG, "Upload fault cancelled, already exist: $machineFault")
            return
        }

        RealmHelper.getInstance().saveMachineFault(machineFault)

        MyLog.e(Constant.TAG, "Upload fault code: $machineFault")
        mDisposable.add(
            HttpUtils.rxNet(
                HttpUtils.provideHttpService().uploadMachineFault(machineFault),
                MachineFaultUploadListener(machineFault)
            )
        )
    }

    /**
     * Maps a fault code to an English description. Exact codes are checked first. Anything else is
     * tested against the D011–D01D juicing pattern and otherwise gets a generic door-cycle
     * message, so the result is never empty.
     */
    private fun getFaultDescription(faultCode: String): String {
        return when (faultCode) {

            // ── D-codes: process/status (informational) ──────────────────────────
            "D002" -> "Machine ready — awaiting command"
            "D01F" -> "Product complete — waiting for user to collect"
            "D008" -> "Cup dispensed successfully"
            "D001" -> "Machine waiting for Fruits to be loaded"
            "D003" -> "Insufficient credit inserted"
            "D024" -> "Empty cup present at pickup door"
            "D005" -> "Dispensing cup"
            "D021" -> "Machine waiting to perform test (door open)"
            "D01E" -> "Juice level reached — sealing cup"
            "D004" -> "Product button pressed"
            "D025" -> "Juice present at pickup door"
            "D022" -> "Machine performing test"
            "D033" -> "Machine not in service"
            "D023" -> "Machine cleaning in progress"
            "D044" -> "Machine in low-power mode"

            // ── Z-codes: payment/status (informational) ───────────────────────────
            "Z000" -> "Coin change complete"
            "Z001" -> "Machine malfunction"
            "Z002" -> "Serial connection lost — lower controller/VMC disconnected"
            "Z003" -> "Coin change dispense error"
            "Z005" -> "Banknote acceptor fault"
            "Z008" -> "Machine door opened"
            "Z009" -> "Machine door closed"
            "Z014" -> "Credit card payment failed"

            // ── AL-codes: Alarm/motor/cup faults ─────────────────────────────────
            "AL01" -> "Juice level sensor always off — no juice detected"
            "AL02" -> "Lower Fruit sensor always inactive — no Fruit detected"
            "AL03" -> "Auto cup door closed multiple attempts before closing"
            "AL08" -> "Conveyor belt out of Fruits (upper belt empty)"
            "AL161" -> "Fruit count confused — sensor fault"
            "AL162" -> "Fruit count exceeded maximum setting"
            "AL163" -> "Fruit drop sensor always on — Fruit jammed"
            "AL164" -> "Fruit drop sensor always off — no Fruit detected"
            "AL38" -> "First straw dispense failed"
            "AL48" -> "First cup dispense failed"

            // ── AU-codes: network warnings ────────────────────────────────────────
            "AU01" -> "Warning: network communication abnormal"
            "AU02" -> "Warning: cannot connect to backend server"
            "AU03" -> "Warning: network speed too slow"

            // ── Warnings ──────────────────────────────────────────────────────────
            "J001" -> "Cups are below 50% capacity"
            "J002" -> "Fruits are below 50% capacity"
            "J003" -> "Out of cups, refill cup"
            "J004" -> "No internet"
            "J005" -> "Out of fruits, refill inventory"

            // ── U-codes: communication/process errors ─────────────────────────────
            "U001" -> "Function board communication disconnected"
            "U002" -> "Function board data abnormal"
            "U003" -> "Main control board communication disconnected"
            "U004" -> "Main control board data abnormal"
            "U005" -> "Cannot query lower controller parameters"
            "U006" -> "Cannot set lower controller parameters"
            "U007" -> "Product dispensing process abnormal"
            "U008" -> "Product dispensing timeout"

            // ── U1xx: Payment terminal errors ─────────────────────────────────────
            "U101" -> "Coin acceptor connection disconnected"
            "U102" -> "Coin acceptor fault — see specific fault detail"
            "U103" -> "Banknote acceptor connection disconnected"
            "U104" -> "Banknote acceptor fault — see specific fault detail"
            "U105" -> "Coin changer connection disconnected"
            "U106" -> "Coin changer insufficient coins for change"
            "U107" -> "Coin change abnormal — see specific fault detail"

            // ── U2xx: Cashless payment errors ─────────────────────────────────────
            "U201" -> "Alipay function abnormal — see specific fault detail"
            "U202" -> "WeChat Pay abnormal — see specific fault detail"
            "U203" -> "QuickPass function abnormal — see specific fault detail"

            // ── E1xx/E2xx: Payment and communication hardware faults ───────────────
            "E101" -> "Change motor not connected — check cable and driver IC"
            "E102" -> "Change motor detection abnormal — driver or detection circuit fault"
            "E103" -> "Change motor overcurrent — motor jammed or driver IC fault"
            "E104" -> "Change motor short circuit — check motor and wiring"
            "E105" -> "Cannot recognise coin acceptor — not connected or connection fault"
            "E106" -> "Cannot recognise banknote acceptor — not connected or connection fault"
            "E107" -> "Cannot connect coin changer — not connected or connection fault"
            "E108" -> "Cashless payment reader not connected or connection fault"
            "E109" -> "Banknote jammed — check for foreign object"
            "E10A" -> "Coin jammed — check for foreign object"
            "E10B" -> "Received unreasonable amount — payment device or connection fault"
            "E201" -> "GSM initialization failed — check GSM module and cables"
            "E202" -> "GSM sending failed — GSM module fault"
            "E203" -> "GSM receiving information abnormal — GSM module fault"

            // ── EAxx: Circuit/PCB hardware faults ─────────────────────────────────
            "EA01" -> "MOT2_30A motor not connected — check cable and driver circuit"
            "EA02" -> "MOT2_30A motor detection abnormal — driver or detection circuit fault"
            "EA03" -> "MOT2_30A motor overcurrent — motor jammed or driver IC fault"
            "EA04" -> "MOT2_30A motor short circuit — check motor and wiring"
            "EA05" -> "MOT8_NC motor not connected — check cable and driver circuit"
            "EA06" -> "MOT8_NC motor detection abnormal — driver or detection circuit fault"
            "EA07" -> "MOT8_NC motor overcurrent — motor jammed or driver IC fault"
            "EA08" -> "MOT8_NC motor short circuit — check motor and wiring"
            "EA09" -> "MOT_ADD_A motor not connected — check cable and driver circuit"
            "EA0A" -> "MOT_ADD_A motor detection abnormal — driver or detection circuit fault"
            "EA0B" -> "MOT_ADD_A motor overcurrent — motor jammed or driver IC fault"
            "EA0C" -> "MOT_ADD_A motor short circuit — check motor and wiring"
            "EA0D" -> "MOT_ADD_B motor not connected — check cable and driver circuit"
            "EA0E" -> "MOT_ADD_B motor detection abnormal — driver or detection circuit fault"
            "EA0F" -> "MOT_ADD_B motor overcurrent — motor jammed or driver IC fault"
            "EA10" -> "MOT_ADD_B motor short circuit — check motor and wiring"
            "EA11" -> "Sen8_NC sensor always on"
            "EA12" -> "Sen8_NC sensor always off"
            "EA13" -> "Extra_IN0 sensor always on"
            "EA14" -> "Extra_IN0 sensor always off"
            "EA15" -> "Extra_IN1 sensor always on"
            "EA16" -> "Extra_IN1 sensor always off"
            "EA17" -> "Extra_IN2 sensor always on"
            "EA18" -> "Extra_IN2 sensor always off"
            "EA19" -> "Extra_IN3 sensor always on"
            "EA1A" -> "Extra_IN3 sensor always off"
            "EA1B" -> "Extra_IN4 sensor always on"
            "EA1C" -> "Extra_IN4 sensor always off"
            "EA1D" -> "Extra_IN5 sensor always on"
            "EA1E" -> "Extra_IN5 sensor always off"
            "EA1F" -> "Extra_IN6 sensor always on"
            "EA20" -> "Extra_IN6 sensor always off"
            "EA21" -> "Extra_IN7 sensor always on"
            "EA22" -> "Extra_IN7 sensor always off"

            // ── E-code faults: hardware/mechanical ────────────────────────────────
            "E001" -> "EEPROM read failed — circuit hardware or software fault"
            "E002" -> "EEPROM write failed — circuit hardware or software fault"
            "E003" -> "EEPROM parameters error — circuit hardware or software fault"
            "E004" -> "RTC function error — circuit hardware or software fault"
            "E005" -> "Product key detection abnormal at startup — hardware or cable fault"
            "E006" -> "+ key detection abnormal at startup — hardware or cable fault"
            "E007" -> "- key detection abnormal at startup — hardware or cable fault"
            "E008" -> "ESC key detection abnormal at startup — hardware or cable fault"
            "E009" -> "OK key detection abnormal at startup — hardware or cable fault"
            "E00A" -> "Manual clean button detection abnormal at startup — hardware or cable fault"
            "E00B" -> "Service key detection abnormal at startup — hardware or cable fault"
            "E00C" -> "ADC detection abnormal — hardware or cable fault"
            "E00D" -> "IO function abnormal — hardware or cable fault"
            "E00E" -> "LCD operation fault — hardware or cable fault"
            "E00F" -> "24V power supply abnormal — check power board"
            "E010" -> "Control board and power board not properly connected — check cables"
            "E011" -> "Power board and cooling board not properly connected — check cables"
            "E012" -> "Mainboard VCC power detection fault — hardware or cable fault"
            "E013" -> "Mainboard +5V power detection fault — hardware or cable fault"
            "E014" -> "Mainboard 3.3V power detection fault — hardware or cable fault"

            // ── E3xx: Juice unit motor/sensor faults ──────────────────────────────
            "E301" -> "Fruit dispenser motor not connected — check cable and driver circuit"
            "E302" -> "Fruit dispenser motor detection abnormal — driver or detection circuit fault"
            "E303" -> "Fruit dispenser motor overcurrent — motor jammed or driver IC fault"
            "E304" -> "Fruit dispenser motor short circuit — check motor and wiring"
            "E305" -> "Upper belt motor not connected — check cable and driver circuit"
            "E306" -> "Upper belt motor detection abnormal — driver or detection circuit fault"
            "E307" -> "Upper belt motor overcurrent — motor jammed or driver IC fault"
            "E308" -> "Upper belt motor short circuit — check motor and wiring"
            "E309" -> "Lower belt motor not connected — check cable and driver circuit"
            "E30A" -> "Lower belt motor detection abnormal — driver or detection circuit fault"
            "E30B" -> "Lower belt motor overcurrent — motor jammed or driver IC fault"
            "E30C" -> "Lower belt motor short circuit — check motor and wiring"
            "E30D" -> "Vibration motor not connected — check cable and driver circuit"
            "E30E" -> "Vibration motor detection abnormal — driver or detection circuit fault"
            "E30F" -> "Vibration motor overcurrent — motor jammed or driver IC fault"
            "E310" -> "Vibration motor short circuit — check motor and wiring"
            "E311" -> "Fruit dispenser sensor always on — Fruit jammed, sensor or motor fault"
            "E312" -> "Fruit dispenser sensor always off — Fruit jammed, sensor or motor fault"
            "E313" -> "Fruit drop sensor always on — Fruit jammed, sensor or motor fault"
            "E314" -> "Fruit drop sensor always off — no Fruit or sensor fault"
            "E315" -> "Fruit count confused — sensor fault, check sensor connection"
            "E316" -> "Fruit out of stock — refill Fruits"
            "E317" -> "Upper belt Fruits empty — refill Fruits"
            "E318" -> "Fruit count exceeded maximum — juice level not reached, check cup or level sensor"
            "E319" -> "Fruit jammed at lower belt exit or slide — check for blockage"
            "E31B" -> "Sugarcane blockage during transport"

            // ── E4xx: Juicer mechanical faults ───────────────────────────────────
            "E401" -> "Juicer motor not connected — check cable and driver circuit"
            "E402" -> "Juicer motor detection abnormal — driver or detection circuit fault"
            "E403" -> "Juicer motor overcurrent — motor jammed or driver IC fault"
            "E404" -> "Juicer motor short circuit — check motor and wiring"
            "E405" -> "Juice spout motor not connected — check cable and driver circuit"
            "E406" -> "Juice spout motor detection abnormal — driver or detection circuit fault"
            "E407" -> "Juice spout motor overcurrent — motor jammed or driver IC fault"
            "E408" -> "Juice spout motor short circuit — check motor and wiring"
            "E409" -> "Juicer butterfly lever not properly closed — close the lever"
            "E40A" -> "Juicer rotation sensor always on — internal Fruit jam, sensor or motor fault"
            "E40B" -> "Juicer rotation sensor always off — internal Fruit jam, sensor or motor fault"
            "E40C" -> "Juice spout UP position sensor always on — spout blocked, sensor or motor fault"
            "E40D" -> "Juice spout UP position sensor always off — spout blocked, sensor or motor fault"
            "E40E" -> "Juice spout DOWN position sensor always on — spout blocked, sensor or motor fault"
            "E40F" -> "Juice spout DOWN position sensor always off — spout blocked, sensor or motor fault"
            "E410" -> "Juice level sensor always on — juice not collected or sensor fault"
            "E411" -> "Juice level sensor always off — no juice flowing or sensor fault"
            "E416" -> "Lift arm HOME position sensor always off"
            "E417" -> "Ginger juice level low — refill ginger juice"
            "E418" -> "Water chestnut out of stock — refill water chestnut"
            "E419" -> "Waste press upper position always off"
            "E41A" -> "Waste press lower position always off"
            "E41B" -> "Sugarcane blocked"
            "E41C" -> "Lift arm not at HOME position before product — reset lift arm"

            // ── E5xx: Cup/dispenser faults ────────────────────────────────────────
            "E501" -> "Cup dispenser motor not connected — check cable and driver circuit"
            "E502" -> "Cup dispenser motor detection abnormal — driver or detection circuit fault"
            "E503" -> "Cup dispenser motor overcurrent — motor jammed or driver IC fault"
            "E504" -> "Cup dispenser motor short circuit — check motor and wiring"
            "E505" -> "Cup door lock motor not connected — check cable and driver circuit"
            "E506" -> "Cup door lock motor detection abnormal — driver or detection circuit fault"
            "E507" -> "Cup door lock motor overcurrent — motor jammed or driver IC fault"
            "E508" -> "Cup door lock motor short circuit — check motor and wiring"
            "E509" -> "Cup dispenser sensor always on — cup jammed, sensor or motor fault"
            "E50A" -> "Cup dispenser sensor always off — cup jammed, sensor or motor fault"
            "E50B" -> "Cup detection sensor always on — cup not collected or sensor fault"
            "E50C" -> "Cup detection sensor always off — cups empty or jammed, sensor fault"
            "E50D" -> "Cup not detected after dispensing — check for cup jam, misalignment, or empty stack"
            "E50E" -> "Cup door upper sensor always on — cup door jammed, sensor or motor fault"
            "E50F" -> "Cup door upper sensor always off — cup door jammed, sensor or motor fault"
            "E510" -> "Cup door lower sensor always on — cup door jammed, sensor or motor fault"
            "E511" -> "Cup door lower sensor always off — cup door jammed, sensor or motor fault"

            // ── E6xx: Solenoid/pump/reservoir faults ──────────────────────────────
            "E601" -> "Solenoid valve not connected — check cable and driver circuit"
            "E602" -> "Solenoid valve detection abnormal — cable not connected or driver IC damaged"
            "E603" -> "Solenoid valve overcurrent — valve blocked or driver IC fault"
            "E604" -> "Solenoid valve short circuit — check valve and wiring"
            "E605" -> "Clean water pump motor not connected — check cable and driver circuit"
            "E606" -> "Clean water pump motor detection abnormal — driver or detection circuit fault"
            "E607" -> "Clean water pump motor overcurrent — motor jammed or driver IC fault"
            "E608" -> "Clean water pump motor short circuit — check motor and wiring"
            "E609" -> "Dirty water pump motor not connected — check cable and driver circuit"
            "E60A" -> "Dirty water pump motor detection abnormal — driver or detection circuit fault"
            "E60B" -> "Dirty water pump motor overcurrent — motor jammed or driver IC fault"
            "E60C" -> "Dirty water pump motor short circuit — check motor and wiring"
            "E60D" -> "Manual clean water pump motor not connected — check cable and driver circuit"
            "E60E" -> "Manual clean water pump motor detection abnormal — driver or detection circuit fault"
            "E60F" -> "Manual clean water pump motor overcurrent — motor jammed or driver IC fault"
            "E610" -> "Manual clean water pump motor short circuit — check motor and wiring"
            "E611" -> "Waste bin full — empty waste bin"
            "E612" -> "Clean water pressure too low — check water supply"

            // ── E7xx: Cooling system faults ───────────────────────────────────────
            "E701" -> "Cooling system not powered — check cooling circuit wiring and cooling board"
            "E702" -> "Cooler temperature detection abnormal — check temperature sensor connection"
            "E703" -> "Cooler temperature too high — check compressor connection and cooling board wiring"
            "E704" -> "Cooler temperature too low — check compressor and cooling board, replace if needed"
            "E705" -> "Condensation water full — check compressor and cooling board"
            "E706" -> "Cooling fan abnormal — check compressor and cooling board"
            "E707" -> "Heat dissipation fan abnormal — check compressor and cooling board"
            "E708" -> "Evaporator frosted — check compressor and cooling board"
            "E709" -> "System shutdown too long — check Fruits and other contents for spoilage, close door"

            // ── E8xx: Sealing faults ──────────────────────────────────────────────
            "E801" -> "Sealer initial position error — check sealer power, switch-on state and position"
            "E802" -> "Sealer did not complete cup sealing — check sealer power, switch-on state, position and cup position"

            // ── E9xx: Door/operation faults ───────────────────────────────────────
            "E901" -> "Door LED1 overcurrent — check and replace LED"
            "E902" -> "Door LED2 overcurrent — check and replace LED"
            "E903" -> "Door opened abnormally during product dispensing — close door and collect juice"
            "E904" -> "Cup removed before juice dispensing complete — wait for system to recover"
            "E905" -> "Cup door opened before juice dispensing complete — wait for system to recover"
            "E906" -> "Obstruction detected before juice dispensing complete — wait for system to recover"
            "E907" -> "Product abnormally interrupted — check cause, wait for recovery or restart machine"
            "E908" -> "Straw dispensing system fault — check straw system circuits"
            "E909" -> "Straws out of stock — refill straws"

            else -> when {

                // D011–D01D: juicing progress, the last two hex digits minus 0x10 are the fruit number
                Regex("^D01[1-9A-D]$").matches(faultCode) -> {
                    // Example: D01A has substring 1A, which is 26 in hex, minus 16 gives 10, so
                    // Fruit #10. D011 gives #1 and D01D gives #13. D010 does not match the pattern
                    // and gets the generic message; D01E and D01F never reach this point because
                    // they match above.
                    val juicingNum = faultCode.substring(2).toInt(16) - 0x10
                    "Making product — juicing Fruit #$juicingNum"
                }

                // Unknown fault code fallback
                else -> "Machine fault ($faultCode) — open and close door to resume service"
            }
        }
    }

    /**
     * Renames some E-codes to AL-codes. Codes not listed, such as E316, come back unchanged.
     */
    private fun transformMachineFaultCode(machineFaultCode: String): String {
        return when {
            "E317" == machineFaultCode -> "AL08"
            "E315" == machineFaultCode -> "AL161"
            "E313" == machineFaultCode -> "AL163"
            "E313" == machineFaultCode -> "AL163"
            "E314" == machineFaultCode -> "AL164"
            "E412" == machineFaultCode -> "AL01"
            "E512" == machineFaultCode -> "AL03"
            "E51A" == machineFaultCode -> "AL02"
            "E909" == machineFaultCode -> "AL38"
            "E50D" == machineFaultCode -> {
                // E50D becomes AL48 only the first time for each model instance, because the flag
                // is set here and never cleared. Example: E50D, E50D gives AL48, then E50D.
                if (!cupLastFallOblique) {
                    cupLastFallOblique = true
                    return "AL48"
                }
                machineFaultCode
            }
            else -> machineFaultCode
        }
    }

    /**
     * Uploads a cleaning record whose end time is the start time plus 30 seconds. Example: a start
     * of 10:00:00 gives an end of 10:00:30. Both times come from the clock at call time and are
     * not measured.
     */
    fun upLoadMachineCleanRecord() {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        val operationStartDateStr = simpleDateFormat.format(Date())
        // Passing a Long works because DateFormat.format(Object) treats a Number as epoch
        // milliseconds.
        val operationEndDateStr = simpleDateFormat.format(Date().time + (30 * 1000))

        val machineCleanRecord = MachineCleanRecord()
        machineCleanRecord.operationStartDateStr = operationStartDateStr
        machineCleanRecord.operationEndDateStr = operationEndDateStr

        mDisposable.add(
            HttpUtils.rxNet(
                HttpUtils.provideHttpService().uploadOperationRecord(machineCleanRecord),
                MainModelUpLoadMachineCleanRecordListener()
            )
        )
    }

    /**
     * Cancels the pay-result queries only; other requests in flight go on.
     */
    fun disposedTimer() {
        // clear() rather than dispose() keeps payResultDisposable usable for the next poll.
        payResultDisposable.clear()

        // Reset so that the first tick of the next poll can send a query.
        isResponse = true
        // The countdown stops, so no further ticks fire.
        RxUtil.dispose(disposable)
        // The PayQRCode subscription ends too, so a later post cannot stop a future poll early.
        RxUtil.dispose(rxBusDisposable)
    }

    /**
     * Ends the requests, the event subscriptions, the pay-result poll and the wait for a login.
     * After this the model receives no more bus events.
     */
    fun onDestory() {
        disposed()
        // clear() keeps the container usable, so initEvent could register into it again.
        mEventDisposable.clear()
        disposedTimer()
        // Ends a pending wait for login, so continueInitData cannot run after teardown.
        RxUtil.dispose(loginSuccessDisposable)
    }

    /**
     * Uploads the Realm order stored under this trade number. The record must exist, or the !!
     * below throws. The RealmOrder passed in, not the looked-up record, goes to the listener.
     */
    fun upDataOrderStatus(realmOrder: RealmOrder) {
        val updataOrder = RealmHelper.getInstance().findOrder(realmOrder.machineTradeNo)
        MyLog.e(Constant.TAG, "update order= $updataOrder")

        mDisposable.add(
            HttpUtils.rxNet(
                HttpUtils.provideHttpService().uploadBillResult(updataOrder!!),
                MainModelUpDataOrderStatusListener(realmOrder)
            )
        )
    }

    /**
     * Loads banners as a JSON string. A successful non-null body is parsed, shown and saved under
     * banner_cache_info; a null body leaves both screen and cache alone. Both failure paths show
     * the last cached JSON if there is one, and nothing otherwise.
     */
    fun getBannerData() {
        mDisposable.add(
            HttpUtils.rxNet(
                HttpUtils.provideHttpService().getBannerList(),
                object : OnHttpListener<Response<String>> {
                    override fun onNext(data: Response<String>) {
                        MyLog.e(Constant.TAG, "banner= ${data.data}")
                        val json = data.data
                        if (json != null) {
                            // TypeToken keeps the generic element type that erasure would drop, so
                            // Gson builds Banner objects instead of maps.
                            val banners =
                                Gson().fromJson<MutableList<Banner>>(
                                    json,
                                    object : TypeToken<MutableList<Banner>>() {}.type
                                )
                            mMainVM.setBannerData(banners)
                            // The cache is written only after the JSON parsed without throwing.
                            SPUtil.putString("banner_cache_info", json)
                        }
                    }

                    override fun onNoMatch(data: Response<String>) {
                        val json = SPUtil.getString("banner_cache_info", "")
                        if (!TextUtils.isEmpty(json)) {
                            val banners =
                                Gson().fromJson<MutableList<Banner>>(
                                    json,
                                    object : TypeToken<MutableList<Banner>>() {}.type
                                )
                            mMainVM.setBannerData(banners)
                        }
                    }

                    override fun onError(throwable: Throwable?) {
                        Log.e("===", "")
                        val json = SPUtil.getString("banner_cache_info", "")
                        if (!TextUtils.isEmpty(json)) {
                            val banners =
                                Gson().fromJson<MutableList<Banner>>(
                                    json,
                                    object : TypeToken<MutableList<Banner>>() {}.type
                                )
                            mMainVM.setBannerData(banners)
                        }
                    }
                })
            )
    }

    /**
     * Checks a pickup code. clear() first cancels every request tracked in mDisposable, not only
     * earlier pickup checks. On a match the order takes the code's product id and count, and goes
     * on only if Realm lists that product with saleSwitch ON. It is then saved to Realm and
     * confirmed. Errors and no-match are only logged.
     */
    fun checkPickupCode(order: Order) {
        mDisposable.clear()

        mDisposable.add(
            HttpUtils.rxNet(
            HttpUtils.provideHttpService().checkPickUpCodeByUserId(order),
            object : OnHttpListener<Response<PickUpCode>> {
                override fun onNext(data: Response<PickUpCode>) {
                    MyLog.e(Constant.TAG, "checkPickupCode onNext data=$data")
                    // The dialog closes on any onNext, even when the body is null and nothing else
                    // happens.
                    mMainVM.closeInputPickupCodeDialog()

                    val pickUpCode = data.data
                    if (pickUpCode != null) {
                        order.productId = pickUpCode.productDetail.productId
                        order.productNum = pickUpCode.productDetail.productNum

                        val findProductPriceAll = RealmHelper.getInstance().findProductPriceAll()
                        var isOnSale = false

                        if (findProductPriceAll != null) {
                            for (productPrice in findProductPriceAll) {
                                // The loop keeps going after a hit; one matching product row with
                                // saleSwitch ON is enough.
                                if (productPrice.productId == order.productId &&
                                    productPrice.saleSwitch == "ON"
                                ) {
                                    isOnSale = true
                                }
                            }
                        }

                        // Not on sale: the toast names PRODUCT_ID_9 with juice_name_text1,
                        // PRODUCT_ID_10 with juice_name_text2 and any other product with
                        // this_product. The order is neither saved nor confirmed.
                        if (!isOnSale) {
                            if (order.productId == Constant.PRODUCT_ID_9) {
                                ToastUtil.show(App.instance, App.instance
                                    .getString(R.string.not_make_product, App.instance
                                        .getString(R.string.juice_name_text1)))
                            } else if (order.productId == Constant.PRODUCT_ID_10) {
                                ToastUtil.show(App.instance, App.instance
                                    .getString(R.string.not_make_product, App.instance
                                        .getString(R.string.juice_name_text2)))
                            } else {
                                ToastUtil.show(App.instance, App.instance
                                    .getString(R.string.not_make_product, App.instance
                                        .getString(R.string.this_product)))
                            }
                            return
                        }

                        // Saved before confirming, so a local record exists while the confirm
                        // request runs.
                        mMainVM.saveOrder2Realm(order)
                        confirmPickUp(order)
                    }
                }

                override fun onError(throwable: Throwable?) {
                    MyLog.e(Constant.TAG, "checkPickupCode onError data=${throwable?.message}")
                }

                override fun onNoMatch(data: Response<PickUpCode>) {
                    MyLog.e(Constant.TAG, "checkPickupCode onNoMatch data=$data")
                }
            }, mMainVM, true)
        )
    }

    /**
     * Confirms the pickup by the order's trade number. Like checkPickupCode, it clears every
     * request in mDisposable first. The listener receives the order and this model.
     */
    fun confirmPickUp(order: Order) {
        mDisposable.clear()
        val flowable = HttpUtils.provideHttpService().confirmPickUpCodeFormal(order.machineTradeNo)
        mDisposable.add(HttpUtils.rxNet(flowable, MainModelConfirmPickUpListener(order, this), mMainVM, true))
    }

    /**
     * Reports the result of a pickup-code order from its Realm record. If no record has that trade
     * number, nothing is sent.
     */
    fun updatePickupCodeOrderResult(realmOrder: RealmOrder) {
        val updateOrder = RealmHelper.getInstance().findOrder(realmOrder.machineTradeNo)

        if (updateOrder != null) {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

            // Copies the stored fields into a new Order, with a freshly formatted current time as
            // the eleventh argument.
            val order = Order(
                updateOrder.payType, updateOrder.productId, updateOrder.productNum,
                updateOrder.machineTradeNo, updateOrder.createDateStr, updateOrder.status,
                updateOrder.billStatus, updateOrder.productSuccessNum, updateOrder.productFailNum,
                updateOrder.gzUsedNum, simpleDateFormat.format(Date()), updateOrder.faultCode
            )

            // resultDetail repeats the product, count, unit price and success, fail and gzUsedNum
            // figures from the same record.
            order.resultDetail = ProductDetail(
                updateOrder.productId, updateOrder.productNum, updateOrder.unitPrice,
                updateOrder.productSuccessNum, updateOrder.productFailNum, updateOrder.gzUsedNum
            )

            MyLog.e(Constant.TAG, "取货码 update Order = $order")

            val uploadPickUpBillResultFlowable: Flowable<Response<Any>> =
                HttpUtils.provideHttpService().updatePickUpBillResult(order)

            mDisposable.add(
                HttpUtils.rxNet(uploadPickUpBillResultFlowable, MainModelUpdatePickupCodeOrderResultListener(realmOrder, updateOrder))
            )
        }
    }

    // 收到MQTT队列
    fun uploadRealmToServer() {
        // Uploads the Realm file as a multipart request: part realmFile with type
        // application/octet-stream, plus machineNo as plain text. If there is no file, it only
        // logs.
        val realmHelper = RealmHelper()
        val realmFile = realmHelper.getRealmFileForUpload()

        if (realmFile == null) {
            MyLog.e(Constant.TAG, "❌ No Realm file to upload")
            return
        }

        // An unset machine number is sent as an empty string instead of failing.
        val machineNo = SPUtil.getString("machineNo", "") ?: ""

        val requestFile = realmFile.asRequestBody("application/octet-stream".toMediaTypeOrNull())
        val body = MultipartBody.Part.createFormData("realmFile", realmFile.name, requestFile)
        val machineNoBody = machineNo.toRequestBody("text/plain".toMediaTypeOrNull())

        mDisposable.add(
            HttpUtils.rxNet(
                HttpUtils.provideHttpService()
                    .uploadRealmFile(body, machineNoBody),
                RealmUploadListener(realmFile)
            )
        )
    }

    /**
     * Fetches this machine's prices. Error and no-match both fall back to handleLoadFailure.
     */
    fun getMachineProductPrice() {
        val machineNo = SPUtil.getString("machineNo", "")
        MyLog.e(Constant.TAG, "Fetching product prices for machine: $machineNo")

        mDisposable.add(
            HttpUtils.rxNet(
                HttpUtils.provideHttpService().getMachineProduct(machineNo),
                object : OnHttpListener<Response<ArrayList<ProductPrice>>> {
                    override fun onNext(data: Response<ArrayList<ProductPrice>>) {
                        val list = data.data

                        // An empty or null list changes nothing and reports neither completion nor
                        // failure.
                        if (!list.isNullOrEmpty()) {
                            val realm = RealmHelper.getInstance().getRealmInstance()
                            // Delete and insert run in one transaction, so Realm ends up mirroring
                            // the server list exactly; if the transaction throws, the old rows
                            // remain. The instance opened here is closed right after.
                            realm.executeTransaction { r ->
                                r.delete(ProductPrice::class.java)
                                r.insertOrUpdate(list)
                            }
                            realm.close()

                            val savedProducts = RealmHelper.getInstance().findProductPriceAll()
                            MyLog.e(Constant.TAG, "✓ Realm now has ${savedProducts?.size} products")

                            // Only the first ON product in server order reaches setProductPrice.
                            list.firstOrNull { it.saleSwitch == "ON" }
                                ?.let { mMainVM.setProductPrice(it, null) }

                            // Only the first success notifies; later refreshes update prices
                            // silently.
                            if (isFirstLoad) {
                                mMainVM.notifyLoadComplete()
                                isFirstLoad = false
                            }
                        }
                    }

                    override fun onNoMatch(data: Response<ArrayList<ProductPrice>>) {
                        MyLog.e(Constant.TAG, "❌ API returned no match: ${data.msg}")
                        handleLoadFailure("Failed to fetch prices: ${data.msg}")
                    }

                    override fun onError(throwable: Throwable?) {
                        MyLog.e(Constant.TAG, "❌ API error: ${throwable?.message}")
                        throwable?.printStackTrace()
                        handleLoadFailure("Network error: ${throwable?.message ?: "Unknown error"}")
                    }
                })
            )
    }

    /**
     * Activates the machine by its stored number. The result, the callback and this model go to
     * MainModelGetMachineInfoListener.
     */
    fun getMachineInfo(onComplete: (Boolean) -> Unit) {
        val machineNo = SPUtil.getString("machineNo", "")

        mDisposable.add(
            HttpUtils.rxNet(
                HttpUtils.provideHttpService().activeMachine(machineNo),
                MainModelGetMachineInfoListener(onComplete, this)
            )
        )
    }

    fun getAppUrlFromServer() {
        mDisposable.add(
            HttpUtils.rxNet(
            HttpUtils.provideHttpService().getAppUrl(),
            MainModelGetAppUrlListener()
        )
        )
    }

    /**
     * Reads the locally stored app URL; no request is made.
     */
    fun getAppUrlFromRealm(): AppUrl? {
        return RealmHelper.getInstance().getAppUrl()
    }

    /**
     * Looks up a loyalty user through the loyalty service. Failed responses, no-match and errors
     * all report onComplete(false).
     */
    fun getUser(getUserRequest: GetUserRequest, onComplete: (Boolean) -> Unit)  {
        mDisposable.add(
            HttpUtils.rxNet(
                HttpUtils.provideLoyaltyHttpService().getUser(getUserRequest),
                object : OnHttpListener<ApiResponse<UserData>> {
                    override fun onNext(data: ApiResponse<UserData>) {

                        MyLog.e("TAG", "Get User: Success")
                        MyLog.e("TAG", "BODY: $data")

                        // status_code 200 loads the user with false as onUserLoaded's second
                        // argument, and 201 loads it with true. Both report onComplete(true), even
                        // when data is null.
                        if (data.success && data.status_code == 200) {
                            val user = data.data

                            MyLog.e("TAG", "Points: ${user?.total_points}")
                            MyLog.e("TAG", "Rewards count: ${user?.user_rewards?.size}")

                            if (user != null) {
                                mMainVM.onUserLoaded(user, false)
                            }
                            onComplete(true)
                        } else if (data.success && data.status_code == 201) {
                            val user = data.data

                            MyLog.e("TAG", "Points: ${user?.total_points}")
                            MyLog.e("TAG", "Rewards count: ${user?.user_rewards?.size}")

                            if (user != null) {
                                mMainVM.onUserLoaded(user, true)
                            }
                            onComplete(true)
                        } else {
                            MyLog.e("TAG", "API failed: ${data.message}")
                            onComplete(false)
                        }
                    }

                    override fun onNoMatch(data: ApiResponse<UserData>) {
                        MyLog.e("TAG", "Get User: Failed")
                        onComplete(false)
                    }

                    override fun onError(throwable: Throwable?) {
                        MyLog.e("TAG", "Get User: Failed")
                        onComplete(false)
                    }
                }
            )
        )
    }

    fun saveMachineInfoToRealm(machineInfo: MachineInfo) {
        RealmHelper.getInstance().saveMachineInfo(machineInfo)
    }

    /**
     * Shared by both failure paths of the price request. With cached products, it shows the stored
     * pay type and the first ON product and reports completion. With none, notifyLoadFailure
     * receives the message.
     */
    private fun handleLoadFailure(errorMessage: String) {
        MyLog.e(Constant.TAG, "Attempting to load cached data...")

        val cachedProducts = RealmHelper.getInstance().findProductPriceAll()

        if (!cachedProducts.isNullOrEmpty()) {
            MyLog.e(Constant.TAG, "✅ Using ${cachedProducts.size} cached products")

            val payType = RealmHelper.getInstance().findPayType()
            mMainVM.setInitData(null, payType)

            cachedProducts.firstOrNull { it.saleSwitch == "ON" }
                ?.let { mMainVM.setInitData(it, null) }

            // Runs on every failure regardless of isFirstLoad, so a later failed refresh reports
            // completion again.
            mMainVM.notifyLoadComplete()
        } else {
            MyLog.e(Constant.TAG, "❌ No cached data available")
            mMainVM.notifyLoadFailure(errorMessage)
        }
    }

    /**
     * Reads the temperature flag, defaulting to shown, and applies it to the status bar.
     */
    private fun loadAdditionalSettings() {
        val isShowTemperature = SPUtil.getBoolean("is_show_temperature", true)
        mMainVM.changeStatusBar(isShowTemperature)
    }

    fun uploadSaleListToServer(sales: ArrayList<NuSale>, onComplete: (Boolean) -> Unit) {
        // sales must hold at least one item: the log reads sales[0], and an empty list throws
        // IndexOutOfBoundsException before any request is made.
        Log.e(Constant.TAG, "📤 Uploading ${sales.size} sales for: ${sales[0].transactionId}")

        mDisposable.add(
            HttpUtils.rxNet(
            HttpUtils.provideHttpService().uploadSale(sales),
            SaleListUploadListener(sales, onComplete)
        )
        )
    }

    fun uploadTransactionToServer(transaction: Transaction) {
        // Copies the transaction into a loyalty request sent through the loyalty service, not the
        // main one. Reward ids are unwrapped from their value field, and an empty list becomes
        // null, so the request carries null rather than []. TransactionUploadListener receives the
        // original transaction.
        val loyaltyTransactionRequest = TransactionRequest(
            transaction.transactionId,
            transaction.machineIdentifier,
            transaction.userId,
            transaction.userRewardIds.map { it.value }.takeIf {
                it.isNotEmpty()
            },
            transaction.transactionTypeCode,
            transaction.statusCode,
            transaction.productTypeCode,
            transaction.totalPriceAmount,
            transaction.totalPaidAmount,
            transaction.productAmount,
            transaction.failedAmount,
            transaction.successAmount,
            transaction.brandId,
            transaction.createdAt
        )

        MyLog.e(Constant.TAG, "📤 Uploading transaction for: ${loyaltyTransactionRequest.transactionId}" +
                " ")
        MyLog.e(Constant.TAG, "📤 Uploading transaction for: $loyaltyTransactionRequest" +
                " ")

        mDisposable.add(
            HttpUtils.rxNet(
            HttpUtils.provideLoyaltyHttpService().uploadTransaction(loyaltyTransactionRequest),
            TransactionUploadListener(transaction)
        )
        )
    }

    /**
     * Sends the cup balance as given; there is no range check here.
     */
    fun uploadCupAmountToServer(cupAmount: Int) {
        Log.e(Constant.TAG, "📤 Uploading cup amount balance cupAmount : $cupAmount")

        mDisposable.add(
            HttpUtils.rxNet(
            HttpUtils.provideHttpService().uploadCupAmount(cupAmount),
            CupAmountUploadListener()
        )
        )
    }

    /**
     * The ToRealm methods only save locally; none of them makes a request.
     */
    fun uploadSaleListToRealm(sales: ArrayList<NuSale>) {
        RealmHelper.getInstance().saveNuSaleList(sales)
    }

    fun uploadTransactionToRealm(transaction: Transaction) {
        RealmHelper.getInstance().saveNuTransaction(transaction)
    }

    fun uploadPaymentToServer(payment: NuPayment) {
        Log.e(Constant.TAG, "📤 Uploading payment: ${payment.transactionId}")

        mDisposable.add(
            HttpUtils.rxNet(
            HttpUtils.provideHttpService().uploadPayment(payment),
            PaymentUploadListener(payment)
        )
        )
    }

    fun uploadPaymentToRealm(payment: NuPayment) {
        RealmHelper.getInstance().saveNuPayment(payment)
    }

    fun uploadRefundToServer(refund: NuRefund) {
        MyLog.e(Constant.TAG, "📤 Uploading refund: ${refund.transactionId}")

        mDisposable.add(
            HttpUtils.rxNet(
            HttpUtils.provideHttpService().uploadRefund(refund),
            RefundUploadListener(refund)
        )
        )
    }

    /**
     * Sends all refunds in one request; RefundUpdateListener receives the same list.
     */
    fun updateRefundToServer(refunds: ArrayList<NuRefund>) {
        MyLog.e(Constant.TAG, "📤 Updating ${refunds.size} refunds")

        mDisposable.add(
            HttpUtils.rxNet(
            HttpUtils.provideHttpService().updateRefund(refunds),
            RefundUpdateListener(refunds)
        )
        )
    }

    /**
     * Fetches ads for the stored machineId, or an empty string when it is unset. The optional
     * callback receives whatever ends up loaded.
     */
    fun getAdsFromServer(onAdsLoaded: ((List<Ads>) -> Unit)? = null) {
        val machineId = SPUtil.getString("machineId", "") ?: ""

        MyLog.e(Constant.TAG, "📥 Fetching ads for machine: $machineId")

        mDisposable.add(
            HttpUtils.rxNet(
                HttpUtils.provideHttpService().getAds(machineId),
                object : OnHttpListener<Response<ArrayList<Ads>>> {
                    override fun onNext(data: Response<ArrayList<Ads>>) {
                        MyLog.e(Constant.TAG, "✓ API returned ${data.data?.size ?: 0} ads")

                        // Server ads go to AdsSyncManager with the callback. A null body gives the
                        // callback an empty list instead.
                        data.data?.let { serverAds ->
                            adsSyncManager.syncAdsFromServer(serverAds, MainModelGetAdsFromServerListener(onAdsLoaded))
                        } ?: run {
                            MyLog.e(Constant.TAG, "⚠ No ads data from server")
                            onAdsLoaded?.invoke(emptyList())
                        }
                    }

                    override fun onError(throwable: Throwable?) {
                        MyLog.e(Constant.TAG, "❌ Error fetching ads: ${throwable?.message}")
                        // Both failure paths fall back to the active ads cached in Realm; without
                        // a callback, they are read and then dropped.
                        val cachedAds = RealmHelper.getInstance().findActiveAds()
                        MyLog.e(Constant.TAG, "📦 Using ${cachedAds.size} cached ads")
                        onAdsLoaded?.invoke(cachedAds)
                    }

                    override fun onNoMatch(data: Response<ArrayList<Ads>>) {
                        MyLog.e(Constant.TAG, "❌ No ads available: ${data.msg}")
                        val cachedAds = RealmHelper.getInstance().findActiveAds()
                        MyLog.e(Constant.TAG, "📦 Using ${cachedAds.size} cached ads")
                        onAdsLoaded?.invoke(cachedAds)
                    }
                }
            )
        )
    }

    /**
     * Uploads a PNG screenshot as part screenshot, with machineNo and the current epoch
     * milliseconds as plain-text parts. The catch covers only building and subscribing the
     * request; a failed upload goes to ScreenshotUploadListener.
     */
    fun uploadScreenshot(file: File, machineNo: String) {
        try {
            MyLog.e(Constant.TAG, "Uploading screenshot: ${file.name}")

            val requestFile = file.asRequestBody("image/png".toMediaTypeOrNull())

            val body = MultipartBody.Part.createFormData(
                "screenshot",
                file.name,
                requestFile
            )

            val machineNoBody = machineNo.toRequestBody("text/plain".toMediaTypeOrNull())

            val timestampBody = System.currentTimeMillis().toString().toRequestBody("text/plain".toMediaTypeOrNull())

            mDisposable.add(
                HttpUtils.rxNet(
                    HttpUtils.provideHttpService().uploadScreenshot(body, machineNoBody, timestampBody),
                    ScreenshotUploadListener(file)
                )
            )

        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "❌ Upload error: ${e.message}")
            e.printStackTrace()
        }
    }

}
