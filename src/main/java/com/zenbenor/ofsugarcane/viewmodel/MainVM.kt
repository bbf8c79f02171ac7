/*
 * Runs a juice vending screen: it decodes the machine's status reports into screen states and
 * faults, tracks the current Order and how much has been paid for it, and sends make, banknote,
 * coin-change and card commands by posting SerialPortData on RxBus. A paid order goes from
 * buyerSubmitOrder, or from a cash or card report, to sendProMakePortData. The D0xx status reports
 * that follow count the cups and the sugarcane used. When the order completes or fails,
 * finalizeOrder writes the Realm records, builds per-cup NuSale uploads and hands any failed cups
 * to failedSaleHandler for refund or void. Mutable fields shared by every method (order,
 * isOrderDone, isOpenBanknote, isChange, proMakeStatus, isAddCup, usedNumArr, activeFaults) carry
 * the state between these steps, so the status handler depends on reports arriving in the
 * machine's own sequence.
 */
package com.zenbenor.ofsugarcane.viewmodel

import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.zenbenor.ofsugarcane.App
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.data.bean.Ads
import com.zenbenor.ofsugarcane.data.bean.AppUrl
import com.zenbenor.ofsugarcane.data.bean.BannerData
import com.zenbenor.ofsugarcane.data.bean.CashFlow
import com.zenbenor.ofsugarcane.data.bean.CreditCardStatus
import com.zenbenor.ofsugarcane.data.bean.Event
import com.zenbenor.ofsugarcane.data.bean.GetUserRequest
import com.zenbenor.ofsugarcane.data.bean.MachineInfo
import com.zenbenor.ofsugarcane.data.bean.MachinePayTypeSwitch
import com.zenbenor.ofsugarcane.data.bean.MachineStatus
import com.zenbenor.ofsugarcane.data.bean.MachineTemperature
import com.zenbenor.ofsugarcane.data.bean.NuPayment
import com.zenbenor.ofsugarcane.data.bean.NuRefund
import com.zenbenor.ofsugarcane.data.bean.NuSale
import com.zenbenor.ofsugarcane.data.bean.Order
import com.zenbenor.ofsugarcane.data.bean.PayQRCode
import com.zenbenor.ofsugarcane.data.bean.ProductPrice
import com.zenbenor.ofsugarcane.data.bean.RealmOrder
import com.zenbenor.ofsugarcane.data.bean.SerialPortData
import com.zenbenor.ofsugarcane.data.bean.Transaction
import com.zenbenor.ofsugarcane.data.bean.UserData
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.listener.OnBaseLoadListener
import com.zenbenor.ofsugarcane.model.MainModel
import com.zenbenor.ofsugarcane.ui.LoginActivity
import com.zenbenor.ofsugarcane.ui.SettingActivity
import com.zenbenor.ofsugarcane.ui.iview.IMainView
import com.zenbenor.ofsugarcane.utils.DebugOverlay
import com.zenbenor.ofsugarcane.utils.KayaakuPaymentHelper
import com.zenbenor.ofsugarcane.utils.KayaakuPaymentHelper.PaymentResult
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.NetUtils
import com.zenbenor.ofsugarcane.utils.PricingEngine
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.utils.SPUtil
import com.zenbenor.ofsugarcane.utils.ToastUtil
import com.zenbenor.ofsugarcane.utils.deleteFile
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * Takes the view at construction and passes itself to MainModel, so model results come back
 * through the public callbacks below (setInitData, setProductPrice, onUserLoaded, handleAdsUpdate
 * and others).
 */
class MainVM(var iMainView: IMainView) : BaseVM {

    private val mMainModel: MainModel

    /**
     * Builds the model before anything else can use mMainModel, then deletes a leftover debug APK
     * from the downloads folder each time a MainVM is created.
     */
    init {
        MyLog.e(Constant.TAG, "MainVM init()")
        mMainModel = MainModel(this)
        deleteApk()
    }

    /**
     * True while a price load is running and stays true after the first load ends, whether it
     * succeeded or failed, so callers can avoid starting a second load.
     */
    fun isLoadingStarted(): Boolean {
        return isLoadingInProgress || hasLoadedOnce
    }
    private var isLoadingInProgress = false
    private var hasLoadedOnce = false

    private var appUrl: AppUrl? = null

    /**
     * Optional. The notify methods call it with a safe call, so they do nothing while no listener
     * is set.
     */
    private var loadListener: OnBaseLoadListener? = null

    /**
     * The order in progress. Null means no order, and most branches in showMachineStatus,
     * saveCashOrder and the payment handlers check it before acting.
     */
    private var order: Order? = null

    fun setLoadListener(listener: OnBaseLoadListener?) {
        loadListener = listener
    }

    fun setOrder(order: Order?) {
        this.order = order
    }

    fun getMainModel(): MainModel {
        return mMainModel
    }

    /**
     * The guard is cleared only by notifyLoadComplete or notifyLoadFailure. If neither is ever
     * called after a start, every later call is skipped.
     */
    fun startLoadingProductPrices() {
        if (isLoadingInProgress) {
            MyLog.e(Constant.TAG, "⚠️ Load already in progress - skipping")
            return
        }

        MyLog.e(Constant.TAG, "📥 Starting product price load...")
        isLoadingInProgress = true

        notifyLoadStart()

        getMachineProduct()
    }

    /**
     * Stage of the current cup, read when D01F arrives: 0 after D002, D008, a test state or a
     * fault; 1 after D005; 2 after D01E or a D011 to D01D making report. For example, D005
     * followed by D01F shows the cup error view rather than the "has cup" view.
     */
    private var proMakeStatus: Int = 0
    /**
     * Set when making or packaging is reported and cleared at D005. At D01F with proMakeStatus 2
     * it is cleared again after updataOrder is called with 1 for the order.
     */
    private var isAddCup = false
    /**
     * Counts temperature reports. See the saving rule inside setMachineStatus.
     */
    var temperatureReportCount: Int = 0
    /**
     * Makes a D023 cleaning run upload one clean record. Any status other than D023 resets it, so
     * the next cleaning run uploads again.
     */
    private var isCleaning: Boolean = false

    /**
     * The fault code posted last, after mapping. Only the E50D mapping reads it. It is reset to an
     * empty string when a cup finishes at D01F.
     */
    private var beforeStatus: String? = null
    /**
     * Whether an open-banknote command was the last one posted from here. showMachineStatus and
     * sendProMakePortData use it to decide whether a close command is needed.
     */
    var isOpenBanknote: Boolean = false
        private set

    private var listener: PhoneStateListener? = null
    private var tm: TelephonyManager? = null

    fun setIsOpenBanknote(isOpenBanknote: Boolean) {
        this.isOpenBanknote = isOpenBanknote
    }

    fun getMachineProduct() {
        mMainModel.getMachineProductPrice()
    }

    fun notifyLoadStart() {
        loadListener?.loadStart()
    }

    /**
     * Clears the in-progress guard before telling the listener, so a listener that restarts the
     * load from loadComplete is not skipped.
     */
    fun notifyLoadComplete() {
        MyLog.e(Constant.TAG, "✓ Load complete - marking as loaded")

        isLoadingInProgress = false
        hasLoadedOnce = true

        loadListener?.loadComplete()
    }

    /**
     * Failure also sets hasLoadedOnce, so isLoadingStarted reports true after a failed load as
     * well.
     */
    fun notifyLoadFailure(message: String?) {
        MyLog.e(Constant.TAG, "❌ Load failed - marking as loaded anyway")
        isLoadingInProgress = false
        hasLoadedOnce = true
        loadListener?.loadFailure(message)
    }

    /**
     * The path is the downloads directory of external storage plus the package name, a fixed
     * version string and "-debug.apk". deleteFile receives that File whether or not it exists.
     */
    private fun deleteApk() {
        val dir = File(
            Environment.getExternalStorageDirectory(),
            Environment.DIRECTORY_DOWNLOADS + "/" + App.instance.packageName + "-" + "1.0.6" + "-debug.apk"
        )
        deleteFile(dir)
    }

    /**
     * Applies the same card decoding as the card branch of setMachineStatus, but only to frames
     * with addresses 204/102 and firstParam 204, 119.
     */
    fun creditCardOrderStatus(creditStatus: CreditCardStatus) {
        if (creditStatus.firstAddress == 204) {
            if (creditStatus.secondAddress == 102) {

                if (creditStatus.firstParam[0] == 204 && creditStatus.firstParam[1] == 119) {
                    // The high byte is formatted first. For example, secondParam [204, 1] gives
                    // "01" + "CC" = "01CC", which is the success value checked below.
                    var status = "%02x%02x".format(creditStatus.secondParam[1], creditStatus.secondParam[0]).uppercase()
                    MyLog.e(Constant.TAG, "信用卡刷卡器状态值：" + status)
                    //信用卡刷卡失败
                    if (Pattern.matches("E\\w{3}", status)) {
                        ToastUtil.show(
                            App.instance,
                            App.instance.resources.getString(R.string.credit_card_pay_failed)
                        )
                        RxBus.post(Event.MachineFault("Z014"))
                        mMainModel.disposedTimer()
                        iMainView.dismissPayDialog()
                        setOrderDone(null)
                    }
                    //信用卡刷卡支付成功
                    if ("01CC" == status) {
                        MyLog.e(Constant.TAG, "信用卡刷卡支付成功")
                        buyerPayDone()
                        mMainModel.disposedTimer()
                    }
                }
            }
        }
    }

    /**
     * Dispatches on firstAddress. 170 with secondAddress 85 carries status, temperature, stock and
     * door reports; 204 with secondAddress 102 carries banknote, coin and card reports. Any other
     * address is logged and ignored. Several inner checks can match the same frame, and each match
     * runs.
     */
    fun setMachineStatus(machineStatus: MachineStatus) {
        MyLog.e(Constant.TAG, "Command Received : $machineStatus")
        when (machineStatus.firstAddress) {
            //机器状态主动上报
            170 -> {
                if (machineStatus.secondAddress == 85) {
                    // Machine status and temperature report
                    if (3 == machineStatus.firstParam[0] && 221 == machineStatus.firstParam[1] && (187 == machineStatus.secondParam[0]) && 165 == machineStatus.secondParam[1]) {
                        // The status code is callbackParam[1] then [0] as uppercase hex. For
                        // example, [0x02, 0xD0] gives "D002". It goes to showMachineStatus before
                        // the temperature is handled.
                        var status =
                            "%02x%02x".format(machineStatus.callbackParam[1], machineStatus.callbackParam[0]).uppercase()
                        showMachineStatus(status)
                        // The high-side reading is unsigned tenths of a degree. For example, bytes
                        // [4]=0x2C and [5]=0x01 give "012C" = 300, which is 30.0. A raw value
                        // above 10000 makes the result exceed 1000, and it is then shown as -1.0.
                        val temperatureHigh = "%02x%02x".format(machineStatus.callbackParam[5], machineStatus.callbackParam[4])
                        var temperature = temperatureHigh.toInt(16) / 10.0
                        val temperatureLowCompute =
                            "%02x%02x".format(machineStatus.callbackParam[3], machineStatus.callbackParam[2])
                        var temperatureLow: Double = temperatureLowCompute.toInt(16).toDouble()
                        if (temperature > 1000) {
                            temperature = -1.0
                        }
                        if (temperatureLow > 1000) {
                            // The low reading is a signed 16-bit value; e.g. 0xFFF6 = 65526
                            // becomes -10 and then -1.0 degrees.
                            temperatureLow -= 65536
                        }
                        // The view receives text with one decimal, such as "30.0". The low reading
                        // is never shown, only stored.
                        val temperatureShow = "%.1f".format(temperature)
                        iMainView.setMacnineTemperature(temperatureShow)
                        temperatureReportCount++
                        if (temperatureReportCount == 5 || temperatureReportCount >= 320) {
                            if (temperatureReportCount >= 320) {
                                temperatureReportCount = 5
                            }
                            val machineTemperature =
                                MachineTemperature(temperature, (temperatureLow / 10.0))
                            RealmHelper.getInstance().saveTemperature(machineTemperature)
                        }
                    }
                    // A report with firstParam 8 carries a second code in callbackParam[3] and
                    // [2]. Only "E417" acts, setting the ginger_juice preference; the preference
                    // is cleared again when the door-close report arrives.
                    if (8 == machineStatus.firstParam[0] && 221 == machineStatus.firstParam[1] && (187 == machineStatus.secondParam[0]) && 165 == machineStatus.secondParam[1]) {
                        var status2 = "%02x%02x".format(machineStatus.callbackParam[3], machineStatus.callbackParam[2]).uppercase()
                        if("E417"==status2) {
                            MyLog.e(Constant.TAG, "茅根水或姜汁缺料")
                            SPUtil.putBoolean("ginger_juice", true)
                        }
                    }
                    //姜汁缺料故障状态
                    if (204 == machineStatus.firstParam[0] && 87 == machineStatus.firstParam[1]) {
                        if (23 == machineStatus.secondParam[0] && 228 == machineStatus.secondParam[1]) {
                            MyLog.e(Constant.TAG, "姜汁缺料")
                            SPUtil.putBoolean("ginger_juice", true)
                        }

                        var status =
                            "%02x%02x".format(machineStatus.secondParam[1], machineStatus.secondParam[0]).uppercase()
                        //机器状态故障
                        if (Pattern.compile("E\\w{3}").matcher(status)
                                .matches()
                        ) {
                            // E50D alternates. The first report posts AL48 and remembers it, the
                            // next one posts E50D because the last posted code was AL48, and the
                            // one after that posts AL48 again.
                            if (status == "E50D" && (beforeStatus==null || beforeStatus!="AL48")) {
                                status = "AL48"
                            }
                            // Each remaining E code maps to a single AL code. Codes not listed
                            // here are posted as they are.
                            if (status == "E909") {
                                status = "AL38"
                            }
                            if (status == "E51A") {
                                status = "AL02"
                            }
                            if (status == "E512") {
                                status = "AL03"
                            }
                            if (status == "E412") {
                                status = "AL01"
                            }
                            if (status == "E314") {
                                status = "AL164"
                            }
                            if (status == "E313") {
                                status = "AL163"
                            }
                            if (status == "E318") {
                                status = "AL162"
                            }
                            if (status == "E315") {
                                status = "AL161"
                            }
                            if (status == "E317") {
                                status = "AL08"
                            }
                            RxBus.post(Event.MachineFault(status))
                            // Records the code actually posted, after mapping, which the E50D rule
                            // reads next time.
                            beforeStatus = status
                        }
                    }
                    // Door reports. secondParam 0, 204 is the open branch and 1, 204 is the close
                    // branch.
                    if (187 == machineStatus.firstParam[0] && 119 == machineStatus.firstParam[1]) {
                        //开门状态上报
                        if (machineStatus.secondParam[0] == 0 && 204 == machineStatus.secondParam[1]) {
                            MyLog.e(Constant.TAG, "开门")
                            var isHasSettingActivity: Boolean = false;
                            val stack = App.instance.stack
                            // Scans every activity in App.instance.stack, so SettingActivity is
                            // started only when no instance is on the stack. Z008 is posted either
                            // way.
                            for (activity in stack) {
                                if (activity is SettingActivity) {
                                    isHasSettingActivity = true
                                }
                            }
                            if (!isHasSettingActivity) {
                                iMainView.startSettingActivity()
                            }
                            RxBus.post(Event.MachineFault("Z008"))
                        }
                        if (1 == machineStatus.secondParam[0] && 204 == machineStatus.secondParam[1]) {
                            MyLog.e(Constant.TAG, "关门")
                            // Closing clears the ginger flag, finishes settings, posts Z009, then
                            // posts the open-banknote command and marks the acceptor open, so the
                            // first D002 afterwards does not send a second open.
                            SPUtil.putBoolean("ginger_juice", false)
                            iMainView.finishSettingActivity()
                            RxBus.post(Event.MachineFault("Z009"))
                            RxBus.post(Constant.MACHINE_OPEN_BANKNOTE)
                            isOpenBanknote = true
                        }
                    }
                }
            }
            //纸币器、硬币器和信用卡刷卡器状态
            204 -> {
                // Cash amounts arrive in tenths. For example, callbackParam[0] = 50 gives 5.0.
                if (machineStatus.secondAddress == 102) {
                    //纸币器纸币数据上报
                    if (187 == machineStatus.firstParam[0] && 85 == machineStatus.firstParam[1]) {
                        if (1 == machineStatus.secondParam[0] && 204 == machineStatus.secondParam[1]) {
                            val cashBill = machineStatus.callbackParam[0] / 10.0
                            MyLog.e(Constant.TAG, "收到纸币： $cashBill")
                            if (iMainView.getIsActivityResume()) {
                                // The CashFlow gets the amount ×100 (5.0 → 500.0), while
                                // saveCashOrder adds the unscaled 5.0 to the order. A bill that
                                // arrives while the purchase screen is not resumed is only logged.
                                saveCashFlow2Realm(cashBill * 100, "BANKNOTE_RECEIVED")
                                saveCashOrder(cashBill)
                            } else {
                                MyLog.e(Constant.TAG, "不在购买界面 收到纸币： $cashBill")
                            }
                        }
                        //纸币器故障状态上报
                        if (1 == machineStatus.secondParam[0] && 238 == machineStatus.secondParam[1]) {
                            MyLog.e(Constant.TAG, "纸币器故障：Z005")
                            RxBus.post(Event.MachineFault("Z005"))
                        }
                    }
                    //硬币器硬币数据上报
                    if (170 == machineStatus.firstParam[0] && 119 == machineStatus.firstParam[1]) {
                        if (1 == machineStatus.secondParam[0] && 204 == machineStatus.secondParam[1]) {
                            val cashCoin = machineStatus.callbackParam[0] / 10.0
                            MyLog.e(Constant.TAG, "收到硬币： $cashCoin")
                            if (iMainView.getIsActivityResume()) {
                                saveCashFlow2Realm(cashCoin * 100, "COIN_RECEIVED")
                                saveCashOrder(cashCoin)
                            } else {
                                // A coin that arrives away from the purchase screen is posted as
                                // Event.AddCoin instead of being stored, unlike a banknote in the
                                // same situation.
                                RxBus.post(Event.AddCoin(cashCoin))
                                MyLog.e(Constant.TAG, "不在购买界面 收到硬币： $cashCoin")
                            }
                        }
                    }
                    // Coin-changer reports. 2, 238 posts Z003, 0, 238 posts Z000, and any frame
                    // whose secondParam[1] is 255 reports a paid-out count in secondParam[0].
                    if (204 == machineStatus.firstParam[0] && 102 == machineStatus.firstParam[1]) {
                        //硬币器故障状态上报
                        if (2 == machineStatus.secondParam[0] && 238 == machineStatus.secondParam[1]) {
                            MyLog.e(Constant.TAG, "纸币器故障：Z003")
                            RxBus.post(Event.MachineFault("Z003"))
                        }
                        //硬币器找完币命令上报
                        if (machineStatus.secondParam[0] == 0 && 238 == machineStatus.secondParam[1]) {
                            MyLog.e(Constant.TAG, "硬币器找币结束：Z000")
                            RxBus.post(Event.MachineFault("Z000"))
                        }
                        //硬币器真实找币数量
                        if (255 == machineStatus.secondParam[1]) {
                            // Stores a CashFlow for the coins actually paid out, ready for upload.
                            val cashChangeCoin = machineStatus.secondParam[0] / 10.0
                            MyLog.e(Constant.TAG, "硬币器真实 找币数量：$cashChangeCoin")
                            val cashFlow = CashFlow()
                            cashFlow.amount = cashChangeCoin
                            cashFlow.happenDateStr =
                                SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss",
                                    Locale.getDefault()
                                ).format(Date())
                            cashFlow.type = "COIN_CHANGE"
                            order?.let { cashFlow.machineTradeNo = it.machineTradeNo }
                            cashFlow.uploadStatus = 2
                            RealmHelper.getInstance().saveCashFlow(cashFlow)
                        }
                    }
                    //信用卡刷卡器状态上报
                    if (204 == machineStatus.firstParam[0] && 119 == machineStatus.firstParam[1]) {
                        var status = "%02x%02x".format(machineStatus.secondParam[1], machineStatus.secondParam[0]).uppercase()
                        MyLog.e(Constant.TAG, "信用卡刷卡器状态值：" + status)
                        //信用卡刷卡失败
                        if (Pattern.matches("E\\w{3}", status)) {
                            ToastUtil.show(
                                App.instance,
                                App.instance.resources.getString(R.string.credit_card_pay_failed)
                            )
                            RxBus.post(Event.MachineFault("Z014"))
                            mMainModel.disposedTimer()
                            iMainView.dismissPayDialog()
                            setOrderDone(null)
                        }
                        //信用卡刷卡支付成功
                        if ("01CC" == status) {
                            MyLog.e(Constant.TAG, "信用卡刷卡支付成功")
                            buyerPayDone()
                            mMainModel.disposedTimer()
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores a cash flow record for received cash, ready for upload; coin change triggers dispensing instead.
     */
    fun saveCashFlow2Realm(cash: Double, type: String) {
        // For COIN_CHANGE this CashFlow is never filled or saved; only orderChange runs.
        val cashFlow = CashFlow()
        // For COIN_CHANGE the amount is paid out as coins; for other types a CashFlow is stored.
        if ("COIN_CHANGE" == type) {
            orderChange(cash)
        } else {
            cashFlow.amount = cash
            cashFlow.happenDateStr = SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()
            ).format(Date())
            cashFlow.type = type
            order?.let { cashFlow.machineTradeNo = it.machineTradeNo }
            // Every stored cash flow starts with uploadStatus 2, and the trade number is added
            // only while an order is set.
            cashFlow.uploadStatus = 2
            RealmHelper.getInstance().saveCashFlow(cashFlow)
        }
    }

    /**
     * Adds inserted cash to the current order, saves it and starts making the product once fully paid.
     */
    private fun saveCashOrder(cash: Double) {
        // Zero or negative amounts are ignored.
        if (cash > 0) {
            if (order == null) {
                // With no order, the view is asked to create one from this cash. The block below
                // proceeds only if an order has been set by the time that call returns, and this
                // method adds nothing to realPaid in that case.
                iMainView.submitOrderInfo(cash)
            } else {
                order!!.realPaid = order!!.realPaid + cash
            }
            if (order != null) {
                MyLog.e(Constant.TAG, "order= $order")
                val format = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale
                        .getDefault()
                )
                // Snapshot of the in-memory order with the current time. It is written with
                // updataOrder whether or not the order is fully paid.
                val realmOrder = RealmOrder(
                    order!!.payType,
                    order!!.productId,
                    order!!.productNum,
                    order!!.machineTradeNo,
                    order!!.status,
                    order!!.createDateStr,
                    order!!.billStatus,
                    order!!.productSuccessNum,
                    order!!.productFailNum,
                    order!!.gzUsedNum,
                    order!!.machineReturnDateStr,
                    order!!.faultCode,
                    format.format(Date()),
                    0,
                    order!!.unitPrice,
                    order!!.totalPrice,
                    realPaid = order!!.realPaid,
                )
                // For example, totalPrice 6.0 with inserts of 5.0 and then 1.0 reaches 6.0 on the
                // second insert. The order then gets status 0 and the make command is sent. A
                // partial payment only updates the amount shown on screen.
                if (order!!.totalPrice <= order!!.realPaid) {
                    order!!.status = 0
                    realmOrder.status = 0
                    MyLog.e(Constant.TAG, "开始做产品")
                    sendProMakePortData(order!!.productId!!)
                    iMainView.buyerPayDone()
                    MyLog.e("=================", iMainView.isStopSell().toString())
                } else {
                    iMainView.setPaymentAmount(order!!.realPaid)
                }
                RealmHelper.getInstance().updataOrder(realmOrder)
            }
        }
    }

    /**
     * 目前做的是每次找零全部找零，不分多次找零
     */
    fun orderChange(cash: Double) {
        MyLog.e(Constant.TAG, "需要找零钱：$cash")
        // The coin changer counts in units of 0.10, rounded to the nearest; e.g. 1.50 gives 15
        // coins. The count goes into a single byte, so values above 255 do not fit in one byte.
        val cashNum = Math.round(cash * 10).toInt()
        MyLog.e(Constant.TAG, "需要找零钱个数：$cashNum")
        val serialPortData = Constant.MACHINE_COIN_CHANGE
        // The count is formatted as hex and parsed back, so the value stays the same. For example,
        // 15 → "0f" → 15.
        serialPortData.callbackParam = intArrayOf(("%02x".format(cashNum)).toInt(16))
        serialPortData.checkBits = serialPortData.checkBits()
        RxBus.post(serialPortData)
        // Marks change as in progress. While isChange is true, showMachineStatus neither opens nor
        // closes the banknote acceptor. In this class it is only set through setIsChange.
        setIsChange(true)
    }

    private var isChange: Boolean = false
    /**
     * True while no order is being processed, and true at start. It gates the J-fault checks and
     * the Z002 fault, and the finalize and refund paths set it back to true.
     */
    private var isOrderDone: Boolean = true
    var num: Int = -1
    /**
     * These counters make each J fault post one MachineFault event per outage.
     * checkAndUpdateJFaults resets them to 0 once the condition clears.
     */
    var internetFaultCount = 0
    var cupFaultCount = 0
    var fruitFaultCount = 0
    var num2 = 0

    var temperature = 4.0

    fun setIsChange(isChange: Boolean) {
        this.isChange = isChange
    }

    fun setIsOrderDone(isOrderDone: Boolean) {
        this.isOrderDone = isOrderDone
    }

    /**
     * Failed cups are productNum − productSuccessNum, and the amount received is unitPrice ×
     * successes (0 for FREE). For example, 3 cups with 2 made at 5.0 gives 1 failed and 10.0
     * received. The per-cup sugarcane counts are summed into gzUsedNum and then discarded.
     */
    fun updataOrderStatus(realmOrder: RealmOrder, statusContent: String?, billStatus: String) {
        val productFailNum = realmOrder.productNum - realmOrder.productSuccessNum
        var realReceived = realmOrder.unitPrice * realmOrder.productSuccessNum
        if ("FREE" == realmOrder.payType) {
            realReceived = 0.0
        }
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val machineReturnDateStr = dateFormat.format(Date())
        var sugarcaneNum = 0
        usedNumArr?.forEach { sugarcaneNum += it }
        realmOrder.gzUsedNum = sugarcaneNum
        RealmHelper.getInstance()
            .updataOrder(
                realmOrder.machineTradeNo, statusContent, billStatus,
                0, -1, productFailNum, realmOrder.gzUsedNum,
                realReceived, machineReturnDateStr
            )
        usedNumArr = null
        // Pickup-code orders report their result through their own model call. Every other pay
        // type uses upDataOrderStatus.
        if ("PICK_UP_MANUAL_INPUT" == realmOrder.payType) {
            mMainModel.updatePickupCodeOrderResult(realmOrder)
        } else {
            mMainModel.upDataOrderStatus(realmOrder)
        }
    }

    /**
     * The last D011 to D01D code recorded, so a repeated identical report does not overwrite the
     * count. D002 clears it.
     */
    private var usedNumStatus = ""
    /**
     * Sugarcane used per cup, indexed by the cup's position (productSuccessNum at the time of the
     * report) and sized to the order's productNum. finalizeOrder and updataOrderStatus set it back
     * to null.
     */
    private var usedNumArr: IntArray? = null


    /**
     * Starts LoginActivity only when no LoginActivity is already on App.instance.stack.
     */
    fun startLoginActivity() {
        var isLoginActivity: Boolean = false;
        val stack = App.instance.stack
        for (activity in stack) {
            if (activity is LoginActivity) {
                isLoginActivity = true
            }
        }
        if (!isLoginActivity) {
            iMainView.startLoginActivity()
        }
    }

    /**
     * Marks the in-memory order as status 0 and sends the make command. The Realm record is looked
     * up only for logging. With no order, only the view is notified.
     */
    fun buyerPayDone() {
        iMainView.buyerPayDone()
        if (order != null) {
            order!!.status = 0

            val findOrder = RealmHelper.getInstance().findOrder(order!!.machineTradeNo)
            MyLog.e(Constant.TAG, "Saved paid order: ${findOrder}")
            sendProMakePortData(order!!.productId!!)
        }
    }

    /**
     * Fault codes shown on screen, without duplicates and in insertion order. Codes starting with
     * "J" (cups, fruit, network) survive the idle clearing in showMachineStatus. All other codes
     * are removed at the next D002.
     */
    private val activeFaults = mutableSetOf<String>()

    /**
     * The view gets both the list and a joined string. For example, J003 then E412 becomes "J003,
     * E412". Adding a code already present changes neither.
     */
    fun addFault(code: String) {
        activeFaults.add(code)
        val display = activeFaults.joinToString(", ")
        iMainView.setErrorCode(activeFaults.toList())
        iMainView.showMachineFault(display)
    }

    fun clearFaults() {
        activeFaults.clear()
        iMainView.setErrorCode(emptyList())
    }

    /**
     * Works in two stages: first banknote open or close decisions based on the status, then
     * per-status screen and order handling. setViewVisibleListener runs at the end unless D002
     * returns early because faults remain.
     */
    fun showMachineStatus(statusContent: String) {
        if ("D023" != statusContent) {
            isCleaning = false
        }
        if (null != order) {
            MyLog.e(Constant.TAG, "order = $order")
        }
        MyLog.e(Constant.TAG, "order = $order isOrderDone = $isOrderDone")
        MyLog.e(Constant.TAG, "Machine status codes： = $statusContent")
        if ("D002" == statusContent) {
            // Opens the acceptor only when idle: no order, the view reports leisure, the acceptor
            // is not already open, sales are not stopped and no change is being paid.
            if (null == order && iMainView.isMachineStatusLeisure() && !isOpenBanknote && !iMainView.isStopSell() && !isChange) {
                RxBus.post(Constant.MACHINE_OPEN_BANKNOTE)
                isOpenBanknote = true
            } else if (((((null != order && "CASH" != order!!.payType) || iMainView.isShowFreeOrder()) && isOpenBanknote) ||
                        (iMainView.isStopSell() && isOpenBanknote)) && !isChange
            ) {
                MyLog.e("=========", "isOpenBanknote333  = $isOpenBanknote")
                RxBus.post(Constant.MACHINE_CLOSE_BANKNOTE)
                isOpenBanknote = false
            }

            checkAndUpdateJFaults()
            // Machine faults clear once the machine is idle; stock and network faults stay
            activeFaults.removeAll { !it.startsWith("J") }
            iMainView.setErrorCode(activeFaults.toList())
            if (activeFaults.isNotEmpty()) {
                return
            }

        } else if ("D023" == statusContent || Pattern.compile("D02[1,2]{1}").matcher(statusContent)
                .matches() || Pattern.compile("E\\w{3}").matcher(statusContent)
                .matches() || "D001" == statusContent
            || Pattern.compile("Z002").matcher(statusContent).matches()
            || Pattern.compile("D02[4,5]{1}").matcher(statusContent)
                .matches()
        ) {
            MyLog.e("=========", "isOpenBanknote222 = $isOpenBanknote")
            if ((isOpenBanknote) && !isChange) {
                RxBus.post(Constant.MACHINE_CLOSE_BANKNOTE)
                isOpenBanknote = false
            }
        }
        when (statusContent) {
            //运输状态
            "D001" -> {
                iMainView.showMachineTransport()
            }
            //等待
            "D002" -> {
                // At D002 the next cup of a paid order is started when its Realm record has status
                // 0 and 0 ≤ productSuccessNum < productNum. For example, with 3 ordered and 1
                // made, the second cup is sent.
                usedNumStatus = ""
                proMakeStatus = 0
                iMainView.showMachineNormal()
                if (null != order) {
                    val realmOrder = RealmHelper.getInstance().findOrder(order!!.machineTradeNo)
                    if (null != realmOrder) {
                        if (0 == realmOrder.status && realmOrder.productSuccessNum >= 0 && realmOrder.productSuccessNum < realmOrder.productNum) {
                            MyLog.e(Constant.TAG, "下一杯 realm = $realmOrder")
                            sendProMakePortData(realmOrder.productId!!)
                        }
                    }
                }
            }
            "D005" -> {
                isAddCup = false
                proMakeStatus = 1
                iMainView.showMachinePointscup()
            }
            "D008" -> {
                iMainView.showMachinePointscupDone()
                proMakeStatus = 0
            }
            "D01E" -> {
                iMainView.showMachinePackage()
                proMakeStatus = 2
                isAddCup = true
            }
            "D01F" -> {
                if (proMakeStatus == 0) {
                    iMainView.showMachineHasCup()
                } else if (proMakeStatus == 1) {
                    iMainView.showMachineCuoError()
                } else if (proMakeStatus == 2) {
                    beforeStatus = ""
                    iMainView.showMachineMakeDone()
                    if (null != order) {
                        val realmOrder = RealmHelper.getInstance().findOrder(
                            order!!
                                .machineTradeNo
                        )
                        realmOrder?.let {
                            if (isAddCup) {
                                isAddCup = false
                                // Passes 1 to updataOrder for this trade number once per made cup,
                                // guarded by isAddCup, so a repeated D01F does not call it twice.
                                RealmHelper.getInstance().updataOrder(it.machineTradeNo, null, null, 1)
                            }
                            // When the record's success count reaches productNum, the order is
                            // finalised as SUCCESS, change is paid if due, and the order is
                            // cleared.
                            if (it.productSuccessNum >= it.productNum) {
                                finalizeOrder(it, null, "SUCCESS")
                                calculateOrderResultIsChange(it)
                                isOrderDone = true
                                order = null
                                iMainView.setOrderDone(null)
                            }
                        }
                    }
                }
                // The idle timestamp is stored on every D01F, whatever proMakeStatus is.
                SPUtil.putLong("is_machine_idle", Date().time)
            }
            "D023" -> {
                iMainView.showMachineClean()
                if (!isCleaning) {
                    mMainModel.upLoadMachineCleanRecord()
                    isCleaning = true
                }
            }
            else -> if (Pattern.compile("D01[1-D]{1}").matcher(statusContent).matches()) {
                proMakeStatus = 2
                iMainView.showMachineMaking()
                isAddCup = true
                if (null != order) {
                    val realmOrder = RealmHelper.getInstance().findOrder(
                        order!!.machineTradeNo
                    )
                    if (null != realmOrder) {
                        if (usedNumStatus != statusContent) {
                            val usedNum = statusContent.substring(3, 4).toInt(16)
                            if (null == usedNumArr) {
                                usedNumArr = IntArray(order!!.productNum)
                            }
                            // The count goes into the slot of the cup being made. For example,
                            // with productNum 2 and one cup already counted as a success, it lands
                            // in index 1.
                            usedNumArr!![realmOrder.productSuccessNum] = usedNum
                            usedNumStatus = statusContent
                            MyLog.e(
                                "========",
                                "Sugarcane：" + usedNumArr!![realmOrder.productSuccessNum]
                            )
                        }
                    }
                }
            } else if (Pattern.compile("D02[1,2]{1}").matcher(statusContent)
                    .matches()
            ) {
                // Reaching a test state during an order ends it. A paid order is finalised as a
                // Z008 machine fault with change paid; an unpaid one is simply cleared.
                iMainView.showMachineTest()
                proMakeStatus = 0
                if (null != order) {
                    MyLog.e(Constant.TAG, "做产品时开门，结束当前订单: order= $order")
                    if (order!!.realPaid > 0) {
                        val realmOrder = RealmHelper.getInstance().findOrder(
                            order!!
                                .machineTradeNo
                        )
                        realmOrder?.let {
                            finalizeOrder(it, "Z008", "FAIL_MACHINE_FAULT")
                            calculateOrderResultIsChange(it)
                            iMainView.setOrderDone(null)
                            order = null
                        }
                    } else {
                        iMainView.setOrderDone(null)
                        order = null
                    }
                }

            }
            else if (Pattern.compile("D02[4,5]{1}").matcher(statusContent)
                    .matches()
            ) {
                iMainView.showMachineHasCup()
            } else if (Pattern.compile("E\\w{3}").matcher(statusContent)
                    .matches()
            ) {
                // A fault during an order finalises it with the fault code, pays change, clears
                // the order and marks it done. A card order that made no cup also posts
                // PRODUCT_MAKE_FAIL.
                proMakeStatus = 0
                if (null != order) {
                    val realmOrder = RealmHelper.getInstance().findOrder(
                        order!!
                            .machineTradeNo
                    )
                    realmOrder?.let {
                        finalizeOrder(it, statusContent, "FAIL_MACHINE_FAULT")
                        calculateOrderResultIsChange(it)
                        order = null
                        isOrderDone = true
                        iMainView.setOrderDone(null)
                        iMainView.showMakeFault()
                        if (it.productSuccessNum == 0) {
                            if ("CREDITCARD" == realmOrder.payType) {
                                RxBus.post(Constant.PRODUCT_MAKE_FAIL)
                            }
                        }
                    }
                }
                // Stock and network checks run before the fault is added, so J faults appear next
                // to the machine fault.
                checkAndUpdateJFaults()
                addFault(statusContent)
                MyLog.e(Constant.TAG, "Under Maintenance - Machine Fault")
            } else if (Pattern.compile("Z002").matcher(statusContent).matches()) {
                // Z002 is recorded as a fault only when no order is in progress.
                if (isOrderDone) {
                    MyLog.e(Constant.TAG, "Under Maintenance - Machine Fault Z002")
                    checkAndUpdateJFaults()
                    addFault(statusContent)
                }
            } else if (Pattern.compile("Z010").matcher(statusContent).matches()) {
            }
        }
        iMainView.setViewVisibleListener()
    }

    /**
     * Stock counts as empty only when every product has at most 1 unit, the same one-unit buffer
     * as checkCupAvailability. For example, cupAmount values [1, 0] are empty but [1, 3] are not.
     * An empty list also counts as empty, while a null list does not.
     */
    private fun checkAndUpdateJFaults() {
        val proPrices = RealmHelper.getInstance().findProductPriceAll()
        val isCupEmpty = proPrices?.all { it.cupAmount <= 1 } ?: false
        val isFruitEmpty = proPrices?.all { it.fruitAmount <= 1 } ?: false

        // A fault is added only when no order is running. The event is posted on the first
        // detection only (counter 0), while later checks just re-add the code to the set.
        if (isCupEmpty && null == order && isOrderDone) {
            MyLog.e(Constant.TAG, "Under Maintenance - No Cups")
            if (cupFaultCount == 0) {
                RxBus.post(Event.MachineFault("J003"))
                cupFaultCount++
            }
            addFault("J003")
        }
        // Recovery clears the fault whether or not an order is running, and re-arms the one-time
        // event.
        if (!isCupEmpty) {
            cupFaultCount = 0
            activeFaults.remove("J003")
            iMainView.setErrorCode(activeFaults.toList())
        }
        if (isFruitEmpty && null == order && isOrderDone) {
            MyLog.e(Constant.TAG, "Under Maintenance - No Fruits")
            if (fruitFaultCount == 0) {
                RxBus.post(Event.MachineFault("J005"))
                fruitFaultCount++
            }
            addFault("J005")
        }
        if (!isFruitEmpty) {
            fruitFaultCount = 0
            activeFaults.remove("J005")
            iMainView.setErrorCode(activeFaults.toList())
        }
        if (!NetUtils.isNetworkAvailable(App.instance) && null == order && isOrderDone) {
            MyLog.e(Constant.TAG, "Under Maintenance - No Network")
            if (internetFaultCount == 0) {
                RxBus.post(Event.MachineFault("J004"))
                internetFaultCount++
            }
            addFault("J004")
        }
        if (NetUtils.isNetworkAvailable(App.instance)) {
            internetFaultCount = 0
            activeFaults.remove("J004")
            iMainView.setErrorCode(activeFaults.toList())
        }
    }

    /**
     * Cached product prices used by [findProductPriceById].
     */
    private var cachedPrices: List<ProductPrice>? = null

    /**
     * Decrement cup/fruit stock after dispensing and report when stock drops below half of the last refill.
     */
    private fun decrementCupAmount(productId: Long, cupAmount: Int, fruitAmount: Int) {
        // Reads Realm directly rather than the cache, so the thresholds use the latest stored
        // stock.
        val proPrice = RealmHelper.getInstance().findProductPriceById(productId)
        if (proPrice == null) {
            MyLog.e(Constant.TAG, "❌ Cannot decrement — product $productId not found")
            return
        }

        val newCupAmount = maxOf(0, proPrice.cupAmount - cupAmount)
        val newFruitAmount = maxOf(0, proPrice.fruitAmount - fruitAmount)

        // Integer halves of the last refill. For example, a refill of 21 cups gives 10. If stock
        // goes from 11 to 9, it crosses 10 and J001 is posted once; a later drop from 9 to 7 does
        // not post again. New amounts never go below 0.
        val halfCup = (proPrice.lastRefillCupAmount / 2)
        val halfFruit = (proPrice.lastRefillFruitAmount / 2)

        val crossedHalfCup = newCupAmount < halfCup && proPrice.cupAmount >= halfCup
        val crossedHalfFruit = newFruitAmount < halfFruit && proPrice.fruitAmount >= halfFruit

        if (crossedHalfCup) RxBus.post(Event.MachineFault("J001"))
        if (crossedHalfFruit) RxBus.post(Event.MachineFault("J002"))

        MyLog.e(Constant.TAG, "📦 Cup dispensed for $productId — remaining: $newCupAmount")
        RealmHelper.getInstance().updateCupAmount(productId, newCupAmount, newFruitAmount)
    }

    /**
     * Find a ProductPrice by productId, using a cache to avoid repeated Realm queries.
     */
    private fun findProductPriceById(productId: Long): ProductPrice? {
        // Use cached list if available
        val cached = cachedPrices
        // A cache hit returns at once. A miss, including an empty cache, reloads all prices from
        // Realm and replaces the cache, so a product id that is never found queries Realm on every
        // call.
        if (cached != null) {
            val found = cached.firstOrNull { it.productId == productId }
            if (found != null) return found
        }

        // Fallback: query Realm directly
        val prices = RealmHelper.getInstance().findProductPriceAll()
        cachedPrices = prices
        return prices?.firstOrNull { it.productId == productId }
    }

    /**
     * Check whether a product still has cups available.
     */
    fun checkCupAvailability(productId: Long): Boolean {
        val proPrice = findProductPriceById(productId)

        // An unknown product counts as available whenever the cache holds any product, and as
        // unavailable only when the cache is empty or null.
        if (proPrice == null) {
            MyLog.e(Constant.TAG, "❌ Product not found: $productId")
            val hasCache = !cachedPrices.isNullOrEmpty()
            if (!hasCache) {
                MyLog.e(Constant.TAG, "No products in cache at all")
            }
            return hasCache
        }

        // One unit is kept in reserve. For example, cupAmount 2 returns true and logs 1 available,
        // while 1 returns false.
        val hasCups =
            proPrice.cupAmount > 1  // Keep 1 cup as buffer

        if (!hasCups) {
            MyLog.e(Constant.TAG, "❌ No cups available for product $productId")
        } else {
            MyLog.e(Constant.TAG, "✓ Cups available: ${proPrice.cupAmount - 1}")
        }

        return hasCups
    }

    fun calculateOrderResultIsChange(data: RealmOrder) {
        // Change is paid only for cash orders that were overpaid against what was actually made.
        // For example, realPaid 10.0 with 1 cup made at 6.0 gives a surplus of 4.0, sent to
        // orderChange as 40 units of 0.10.
        if ("CASH" == data.payType && data.realPaid > data.productSuccessNum * data.unitPrice) {
            // The is_change preference defaults to true, so change is paid unless it was turned
            // off.
            val isChange = SPUtil.getBoolean("is_change", true)
            if (isChange) {
                val surplus = data.realPaid - (data.productSuccessNum * data.unitPrice)
                saveCashFlow2Realm(surplus, "COIN_CHANGE")
                if (surplus > 0) {
                    iMainView.showMakeSucceedChangeMsg(true)
                }
            } else {
                MyLog.e(Constant.TAG, "是否找零钱：$isChange")
            }
        }
    }

    /**
     * Stores the order and marks it not done before branching, so the status handler treats the
     * machine as busy from this point. A payType not listed below only stores the order.
     */
    fun buyerSubmitOrder(order: Order) {
        this.order = order
        isOrderDone = false
        MyLog.e(Constant.TAG, "BuyerSubmitOrder ： $order")
        when (order.payType) {
            "QRCODE" -> {
                mMainModel.submitOrder(order)
            }

            "CREDITCARD" -> {
                // Card payment sends the amount command first, then shows the pay view with an
                // empty code.
                val payQRCode = PayQRCode(order.machineTradeNo, "")
                sendCreditCardPay()
                createQRCode(payQRCode)
            }

            "CASH" -> {
                val payQRCode = PayQRCode(order.machineTradeNo, "")
                // Cash opens the acceptor only if it is not already marked open. This branch does
                // not change isOpenBanknote.
                if (!isOpenBanknote) {
                    RxBus.post(Constant.MACHINE_OPEN_BANKNOTE)
                }
                createQRCode(payQRCode)
            }
            "FREE" -> {
                // A free order needs no payment step. It is saved to Realm, a successful payment
                // record for the order's total is uploaded, and making starts at once.
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                order.status = 0
                val realmOrder = RealmOrder(
                    order.payType, order.productId, order.productNum,
                    order.machineTradeNo, order.status, order.createDateStr,
                    order.billStatus, 0, 0,
                    0, null, null,
                    format.format(Date()), 0, order.unitPrice,
                    order.totalPrice
                )
                realmOrder.promoPrice = order.promoPrice
                val paymentResult = PaymentResult(
                    true,
                    "",
                    order.machineTradeNo,
                    "",
                    order.totalPrice,
                    "",
                    "",
                    "00",
                    "",
                    "",
                    "",
                    "",
                    "",
                    SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault()
                    ).format(Date(System.currentTimeMillis())),
                    0,
                    "RD",
                    order.promoPrice
                )
                paymentResult.proNum = order.productNum
                uploadPaymentToNuAPI(paymentResult)
                RealmHelper.getInstance().saveOrder(realmOrder)
                sendProMakePortData(order.productId!!)
            }
            "WXPAY" -> {
                mMainModel.submitOrder(order)
            }

            "ALIPAY" -> {
                mMainModel.submitOrder(order)
            }
        }
    }

    /**
     * The amount is sent in cents as two bytes, low byte first. For example, 6.50 → 650 → "028a" →
     * [138, 2]. Four hex digits cover up to 65535 cents. Nothing is sent when no order is set.
     */
    fun sendCreditCardPay() {
        if (null != order) {
            val price = "%04x".format(Math.round(order!!.totalPrice * 100))
            val creditCardSerialPortData = Constant.MACHINE_OPEN_CREDIT_CARD
            creditCardSerialPortData.callbackParam =
                intArrayOf(
                    (price.substring(2, 4)).toInt(16),
                    (price.substring(0, 2)).toInt(16)
                )
            creditCardSerialPortData.checkBits = creditCardSerialPortData.checkBits()
            MyLog.e(Constant.TAG, "发送信用卡支付指令 ： $creditCardSerialPortData")
            RxBus.post(creditCardSerialPortData)
        }
    }

    fun resetCreditCard() {
        RxBus.post(Constant.MACHINE_CLOSE_CREDIT_CARD)
    }

    /**
     * Any open acceptor is closed before making starts. PRODUCT_ID_10 selects the lemon command
     * and every other id the original one.
     */
    fun sendProMakePortData(productId: Long) {
        MyLog.e("=========", "isOpenBanknote111 = $isOpenBanknote")
        if (isOpenBanknote) {
            RxBus.post(Constant.MACHINE_CLOSE_BANKNOTE);
            isOpenBanknote = false
        }
        val searPortData: SerialPortData =
            if (productId == Constant.PRODUCT_ID_10) Constant.PRO_MAKE_LEMON_TASTE else Constant.PRO_MAKE_ORIGINAL_TASTE
        MyLog.e("=========", "ProductId = " + productId + " SearPortData : " + searPortData)
        MyLog.e(Constant.TAG, "Sending Instruction")
        RxBus.post(searPortData)

        // Blocks the calling thread for 50 ms between the make command and the status-check
        // command.
        Thread.sleep(50)
        RxBus.post(Constant.CHECK_STATUS_INSTRUCT)
    }

    fun createQRCode(data: PayQRCode?) {
        iMainView.showQRCode(data)
    }

    fun getOrderPayResult() {
        mMainModel.getOrderPayResult()
    }

    /**
     * The model is disposed before onDestory is called on it.
     */
    override fun disposed() {
        mMainModel.disposed()
        mMainModel.onDestory()
    }

    override fun loadStart() {
        iMainView.showLoadingDialog()
    }

    override fun loadComplete() {
        iMainView.dismissLoadingDialog()
    }

    override fun loadFailure(message: String?) {

    }

    /**
     * Every incoming price refreshes the whole cached price list from Realm before the view is
     * updated.
     */
    fun setInitData(proPrice: ProductPrice?, payType: MachinePayTypeSwitch?) {
        if (null != proPrice) {
            cachedPrices = RealmHelper.getInstance().findProductPriceAll()
            iMainView.setProductPrice(proPrice)
        }
        if (payType != null) {
            iMainView.setPayType(payType)
        }
    }

    fun setMachineInfo(machineInfo: MachineInfo) {
        iMainView.setKayaakuCredentials(machineInfo)
    }

    /**
     * The normal state is shown only when the product still has cups above the one-unit reserve.
     */
    fun setProductPrice(proPrice: ProductPrice?, payType: MachinePayTypeSwitch?) {
        if (null != proPrice) {
            MyLog.e("=========", "设置商品价格 $proPrice")
            iMainView.setProductPrice(proPrice)
            if (checkCupAvailability(proPrice.productId)) {
                iMainView.showMachineNormal()
            }
        }
        if (payType != null) iMainView.setPayType(payType)
    }

    fun setMachineTime(time: String) {
        iMainView.setMachineTime(time)
    }

    fun getBannerData() {
        mMainModel.getBannerData()
    }

    fun setBannerData(banners: List<BannerData>) {
        iMainView.setBannerData(banners)
    }

    fun playVideo() {
        iMainView.playVideo()
    }

    fun changeStatusBar(showTemperature: Boolean) {
        iMainView.changeStatusBar(showTemperature)
    }

    fun setWifiLevel(level: Int) {
        iMainView.setWifiLevel(level)
    }

    fun updateProductPrices() {
        iMainView.setSellSetting()
    }

    /**
     * The pickup order becomes current only after it has been sent to the model. Its payType makes
     * updataOrderStatus use the pickup-code upload later.
     */
    fun checkPickupCode(pickupText: String) {
        val orderNew = Order()
        orderNew.pickUpCode = pickupText
        orderNew.payType = "PICK_UP_MANUAL_INPUT"
        val format = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale
                .getDefault()
        )
        orderNew.createDateStr = format.format(Date())
        mMainModel.checkPickupCode(orderNew)
        this.order = orderNew
    }

    /**
     * The view is told first, then the field is set. Passing null ends the current order.
     */
    fun setOrderDone(order: Order?) {
        iMainView.setOrderDone(order)
        this.order = order
    }

    fun closeInputPickupCodeDialog() {
        iMainView.buyerPayDone()
    }

    /**
     * Records a paid order: status 0, success and fail counts 0, and the current time, saved as a
     * new Realm order.
     */
    fun saveOrder2Realm(order: Order) {
        this@MainVM.order = order
        order.status = 0
        iMainView.setOrderDone(order)
        val format = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale
                .getDefault()
        )
        val realmOrder = RealmOrder(
            order.payType,
            order.productId,
            order.productNum,
            order.machineTradeNo,
            order.status,
            order.createDateStr,
            order.billStatus,
            0,
            0,
            order.gzUsedNum,
            order.machineReturnDateStr,
            order.faultCode,
            format.format(Date()),
            0,
            order.unitPrice,
            order.totalPrice
        )
        RealmHelper.getInstance().saveOrder(
            realmOrder
        )
        MyLog.e(Constant.TAG, "保存支付完成订单： $realmOrder")
    }

    /**
     * 取消超时未支付订单
     */
    fun setCancelCurrentTimeOutOrder(realmOrder: RealmOrder) {
        // A timeout for a different trade number is ignored, so only the order still on screen is
        // cleared.
        if (null != order && order!!.machineTradeNo == realmOrder.machineTradeNo) {
            setOrderDone(null)
        }
    }

    /**
     * Finalise an order: update the Realm record, decrement stock, upload one NuSale per cup
     * and the user transaction, then hand failed cups to [failedSaleHandler].
     * Per-cup prices and discounts come from [PricingEngine].
     */
    fun finalizeOrder(
        realmOrder: RealmOrder,
        statusContent: String?,
        billStatus: String
    ) {
        MyLog.e(Constant.TAG, "📤 Realm Order Finalise:\n$realmOrder")

        val failNum = realmOrder.productNum - realmOrder.productSuccessNum
        // For example, 3 ordered with 2 made at 5.0 stores 10.0 in the Realm update. realReceived
        // on the object is later overwritten with the refund total.
        var realReceived =
            if ("FREE" == realmOrder.payType) 0.0
            else realmOrder.unitPrice * realmOrder.productSuccessNum

        // Update Realm order record
        var sugarcaneNum = 0
        usedNumArr?.forEach { sugarcaneNum += it }
        realmOrder.gzUsedNum = sugarcaneNum
        val machineReturnDateStr = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault()
        ).format(Date())
        RealmHelper.getInstance().updataOrder(
            realmOrder.machineTradeNo, statusContent, billStatus,
            0, -1, failNum, realmOrder.gzUsedNum,
            realReceived, machineReturnDateStr
        )

        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val proNum = realmOrder.productNum
        val succeeded = realmOrder.productSuccessNum        // how many cups actually dispensed
        val failed = proNum - succeeded                    // how many cups failed
        realmOrder.productFailNum = failed
        // A failed cup still uses one cup. For example, 3 ordered and 1 made takes 2 cups from
        // stock, while fruit is reduced by the summed sugarcane counts.
        var cupNeeded = succeeded
        if (failed > 0) {
            cupNeeded++
        }
        decrementCupAmount(realmOrder.productId!!, cupNeeded, sugarcaneNum)

        // ── DEBUG: show realm order right after update ────────────────────────
        val isDebugEnabled = SPUtil.getBoolean("DEBUG_MODE_ENABLED", false)
        if (isDebugEnabled && iMainView is android.app.Activity) {
            DebugOverlay.showRealmOrder(iMainView as android.app.Activity, realmOrder)
        }
        // ─────────────────────────────────────────────────────────────────────

        val machineNo = SPUtil.getString("machineNo", "") ?: "UNKNOWN"
        // Uses the payment date when the record has one, otherwise the current time.
        val dateStr = realmOrder.payDateStr ?: (format.format(Date()))
        val productName = when(realmOrder.productId){
            Constant.PRODUCT_ID_9 -> "Original Sugar Cane Juice"
            Constant.PRODUCT_ID_10 -> "Lemon Sugar Cane Juice"
            else -> "Sugarcane Juice"
        }
        // Clamps the success count to the range 0 to proNum, so at most proNum cups are marked
        // dispensed.
        val successLimit = succeeded.coerceIn(0, proNum)
        val saleList = ArrayList<NuSale>(proNum)
        var totalPaidAmount = 0.0
        var totalRefundAmount = 0.0

        // Each local helper asks PricingEngine for cup index (1-based) and takes one field from
        // the result.
        fun perCupSellingPrice(cupIndex: Int): Double {
            return PricingEngine.getPrice(realmOrder, cupIndex).basePrice
        }

        // Buy-X-free-Y coupons: the discount depends on how many cups of the group were dispensed
        fun perCupDiscountAmount(cupIndex: Int): Double {
            val price = PricingEngine.getPrice(realmOrder, cupIndex)
            if (realmOrder.couponRewardTypeId == 1) {
                val paidCount = realmOrder.couponMinimumQuantity
                val freeQty = realmOrder.couponFreeQuantity
                val groupSize = paidCount + freeQty
                // For example, with 1 paid and 1 free (group 2): if 2 succeed, both cups use
                // totalDiscount. If only 1 succeeds, cup 1 gets just promoDiscount and the failed
                // cup 2 is discounted by its full basePrice, so it adds 0 to the refund. With 2
                // paid, 2 free and 3 made, each paid cup gets totalDiscount × 4 / 3.
                if (cupIndex > groupSize) {
                    return price.totalDiscount
                }
                val freeCupSucceeded = succeeded >= groupSize
                val freeCupPartialSucceeded = succeeded > paidCount && succeeded < groupSize
                val isPaidCup = cupIndex <= paidCount
                return if (isPaidCup) {
                    if (freeCupSucceeded) price.totalDiscount
                    else if (freeCupPartialSucceeded) price.totalDiscount * groupSize / maxOf(succeeded, 1)
                    else price.promoDiscount
                } else {
                    if (freeCupSucceeded) price.totalDiscount else price.basePrice
                }
            }
            return price.totalDiscount
        }

        // For type-1 coupons the label names the free quantity, such as "Promo + B1F1". For other
        // coupons it shows the percent, so 0.2 becomes "20% Coupon". No discount gives an empty
        // string.
        fun perCupDiscountDescription(cupIndex: Int): String {
            val price = PricingEngine.getPrice(realmOrder, cupIndex)
            val parts = ArrayList<String>()
            if (realmOrder.couponRewardTypeId == 1) {
                val paidCount = realmOrder.paidCupCount.takeIf { it > 0 }
                    ?: (realmOrder.productNum - realmOrder.couponFreeQuantity)
                if (cupIndex <= paidCount) {
                    if (price.promoDiscount > 0.0) {
                        parts.add("Promo")
                    }
                    if (price.couponDiscount > 0.0) {
                        parts.add("B1F" + realmOrder.couponFreeQuantity)
                    }
                } else {
                    if (price.promoDiscount > 0.0) {
                        parts.add("Promo")
                    }
                    if (price.couponDiscount > 0.0) {
                        parts.add("B1F" + realmOrder.couponFreeQuantity)
                    }
                }
                return parts.joinToString(" + ")
            }
            if (price.promoDiscount > 0.0) {
                parts.add("Promo")
            }
            if (price.couponDiscount > 0.0) {
                parts.add("${(realmOrder.couponDiscountPercent * 100).toInt()}% Coupon")
            }
            return parts.joinToString(" + ")
        }

        fun perCupFinalPaid(cupIndex: Int): Double {
            return PricingEngine.getPrice(realmOrder, cupIndex).finalPaid
        }

        // Cups are numbered from 1. The first successLimit cups are dispensed with their sugarcane
        // count from usedNumArr (null if none was recorded), the rest are errors with 0. Test
        // orders are flagged 2.
        for (index in 1..proNum) {
            val isSuccess: Boolean = index <= successLimit
            val pricing = PricingEngine.getPrice(realmOrder, index)
            MyLog.e(Constant.TAG, "📤 Pricing Engine :$pricing")
            val status: String =  if(isSuccess){
                "Juice Dispensed"
            }else{
                "Error"
            }

            saleList.add(
                NuSale(
                    realmOrder.machineTradeNo,
                    index,
                    dateStr,
                    machineNo,
                    productName,
                    "MYR",
                    perCupSellingPrice(index),
                    0.0,
                    perCupDiscountAmount(index),
                    perCupDiscountDescription(index),
                    status,
                    "",
                    if (isSuccess) 1 else 2,
                    realmOrder.productId,
                    if (isSuccess) usedNumArr?.getOrNull(index - 1) else 0,
                    if (realmOrder.isTestOrder) 2 else 1
                )
            )
            // Selling price minus discount goes to the paid or the refund total. For example, 3
            // cups at 6.0 with no discount and 2 made gives 12.0 paid and 6.0 refund.
            if (isSuccess) {
                totalPaidAmount += perCupSellingPrice(index) - perCupDiscountAmount(index)
            } else {
                totalRefundAmount += perCupSellingPrice(index) - perCupDiscountAmount(index)
            }
        }

        usedNumArr = null
        // The amount owed for failed cups is kept as realReceived for the refund handlers
        realmOrder.realReceived = totalRefundAmount

        MyLog.e(Constant.TAG, "📤 NuSale list:\n${saleList.joinToString("\n")}")

        // ── DEBUG: show sale list 10s after upload fires ──────────────────────
        if (isDebugEnabled && iMainView is android.app.Activity) {
            // Handler() binds to the calling thread's Looper, so this path must run on a thread
            // that has one. The overlay appears 10 s later.
            Handler().postDelayed({
                DebugOverlay.showNuSaleList(iMainView as android.app.Activity, saleList)
            }, 10000)
        }
        // ─────────────────────────────────────────────────────────────────────

        // Create transaction — skip entirely if no userId (phone was skipped)
        if (realmOrder.userId == null || realmOrder.userId==0) {
            MyLog.e(
                Constant.TAG,
                "⚠ No userId — skipping transaction upload (phone was skipped)"
            )
        }else{
            if(realmOrder.couponRewardTypeId>0){

            }
            // The transaction is marked failed when any undispensed cup had a non-zero finalPaid.
            // For example, 2 cups with the free second cup failing at finalPaid 0 still counts as
            // success.
            val anySaleHasRealCharge = (1..realmOrder.productNum).any { index ->
                PricingEngine.getPrice(realmOrder, index).finalPaid > 0.0 && index > succeeded
            }

            val finalStatus = if (anySaleHasRealCharge ) {
                "failed"
            } else {
                "success"
            }

            val transaction = Transaction(
                realmOrder.machineTradeNo,
                machineNo,
                realmOrder.userId!!,
                realmOrder.userRewardIds,
                "purchase",
                finalStatus,
                "juice_sugarcane",
                realmOrder.totalPrice,
                totalPaidAmount,
                proNum,
                failed,
                succeeded,
                1L,
                dateStr
            )
            mMainModel.uploadTransactionToRealm(transaction)

            mMainModel.uploadTransactionToServer(transaction)

            MyLog.e(
                Constant.TAG,
                "📤 Transaction uploaded: userId=${realmOrder.userId} status=$finalStatus"
            )
        }

        // Upload sale list to Realm + server
        mMainModel.uploadSaleListToRealm(saleList)
        mMainModel.uploadSaleListToServer(saleList) { }

        // With failures, failedSaleHandler decides when the order is done. finalizeOrder does not
        // clear the order field; its callers do.
        if (failed > 0) {
            failedSaleHandler(realmOrder)
        } else {
            isOrderDone = true
        }

    }

    fun onUserLoaded(user: UserData, firstTime: Boolean) {
        iMainView.showUserRewards(user.user_rewards, user.id)
        // On the first load, the app URL comes from Realm if it is stored there. Otherwise it is
        // fetched from the server, and Realm is read again 2 s later on the main thread; the view
        // gets whatever is there, possibly null.
        if (firstTime) {
            val url = mMainModel.getAppUrlFromRealm()
            appUrl = url
            if (url != null) {
                iMainView.showAppUrlQr(url)
            } else {
                mMainModel.getAppUrlFromServer()
                Handler(Looper.getMainLooper()).postDelayed({
                    appUrl = mMainModel.getAppUrlFromRealm()
                    iMainView.showAppUrlQr(appUrl)
                }, 2_000)
            }
        }
    }

    /**
     * Only a failed lookup is handled here, by showing empty rewards.
     */
    fun getUserByPhoneNumber(getUserRequest: GetUserRequest) {
        mMainModel.getUser(getUserRequest) { success ->
            if (!success) {
                MyLog.e(Constant.TAG, "⚠ User lookup failed or no user found")
                iMainView.showUserRewards(emptyList())
            }
        }
    }

    /**
     * Apply promoPrice to all cups at upload time.
     * uploadSaleToNuAPI uses [RealmOrder.promoPrice] to set SellingPrice and Discount.
     */
    fun uploadSaleToNuAPI(realmOrder: RealmOrder) {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val proNum = realmOrder.productNum
        val failed      = proNum - realmOrder.productSuccessNum
        realmOrder.productFailNum = failed
        RealmHelper.getInstance().updataOrder(realmOrder)
        var cupNeeded = realmOrder.productSuccessNum
        // Fruit stock is reduced by the number of cups made here, not by the sugarcane counts
        // finalizeOrder uses.
        var fruitNeeded = realmOrder.productSuccessNum
        if (failed > 0) {
            cupNeeded++
        }
        decrementCupAmount(realmOrder.productId!!, cupNeeded, fruitNeeded)

        // ── DEBUG: show realm order right after update ────────────────────────
        val isDebugEnabled = SPUtil.getBoolean("DEBUG_MODE_ENABLED", false)
        if (isDebugEnabled && iMainView is android.app.Activity) {
            DebugOverlay.showRealmOrder(iMainView as android.app.Activity, realmOrder)
        }
        // ─────────────────────────────────────────────────────────────────────

        val saleList = ArrayList<NuSale>(proNum)
        val succeeded = realmOrder.productSuccessNum.coerceIn(0, proNum)

        val machineNo  = SPUtil.getString("machineNo", "") ?: "UNKNOWN"
        val payDateStr = realmOrder.payDateStr ?: (format.format(Date()))
        val productName = when(realmOrder.productId){
            Constant.PRODUCT_ID_9 -> "Original Sugar Cane Juice"
            Constant.PRODUCT_ID_10 -> "Lemon Sugar Cane Juice"
            else -> "Sugarcane Juice"
        }

        // A promo applies only when it is above 0 and below the unit price. For example, unit 6.0
        // with promo 5.0 sells at 5.0 with a 1.0 "Promo" discount, while a promo of 0 or ≥ 6.0
        // sells at 6.0 with no discount.
        val hasPromo       = realmOrder.promoPrice > 0.0 && realmOrder.promoPrice < realmOrder.unitPrice
        val sellingPrice   = if (hasPromo) realmOrder.promoPrice else realmOrder.unitPrice
        val originalPrice  = realmOrder.unitPrice
        val discountAmount = if (hasPromo) (originalPrice - sellingPrice).coerceAtLeast(0.0) else 0.0
        val discountCode = if (hasPromo) "Promo" else ""

        MyLog.e(Constant.TAG,
            "uploadSaleToNuAPI – unit=$originalPrice promo=${realmOrder.promoPrice} " +
                    "selling=$sellingPrice discount=$discountAmount")

        for (index in 1..proNum) {
            val isSuccess: Boolean = index <= succeeded
            val status: String =  if(isSuccess){
                "Juice Dispensed"
            }else{
                "Error"
            }
            val statusId: Int = if (isSuccess) 1 else 2
            val sugarType: String = ""

            saleList.add(
                NuSale(
                    realmOrder.machineTradeNo, index, payDateStr, machineNo,
                    productName, "MYR",
                    sellingPrice, 0.0, discountAmount, discountCode,
                    status, sugarType, statusId, realmOrder.productId
                )
            )
        }

        MyLog.e(Constant.TAG, "📤 Posting sale upload:\n${saleList.joinToString("\n")}")

        // ── DEBUG: show sale list 10s after upload fires ──────────────────────
        if (isDebugEnabled && iMainView is android.app.Activity) {
            Handler().postDelayed({
                DebugOverlay.showNuSaleList(iMainView as android.app.Activity, saleList)
            }, 10000)
        }
        // ─────────────────────────────────────────────────────────────────────

        mMainModel.uploadSaleListToRealm(saleList)
        // Failure handling and isOrderDone run inside the upload callback, so they happen only
        // when MainModel invokes it.
        mMainModel.uploadSaleListToServer(saleList) {
            if(failed>0){
                failedSaleHandler(realmOrder)
            }else{
                isOrderDone = true
            }
        }
    }

    /**
     * Persist and upload a payment record built from a Kayaaku payment result.
     */
    fun uploadPaymentToNuAPI(paymentResult: PaymentResult, isTestOrder: Boolean = false) {
        // ── DEBUG: check if debug mode enabled ────────────────────────────────
        val isDebugEnabled = SPUtil.getBoolean("DEBUG_MODE_ENABLED", false)
        // ─────────────────────────────────────────────────────────────────────

        val paymentType = when (paymentResult.pymType) {
            "MC", "VS" -> "Credit Card"
            "AF"       -> "Alipay"
            "UP"       -> "Union Pay"
            "PN"       -> "Duit Now"
            "JC"       -> "JCB"
            "RD"       -> "Redeem"
            else       -> "UNKNOWN"
        }
        val nuPayment = NuPayment(
            paymentResult.transactionId,
            paymentResult.timestamp,
            1,
            paymentResult.amount,
            paymentResult.amount,
            0.0,
            paymentType,
            paymentResult.proNum,
            paymentResult.rawResponse,
            if (paymentResult.success) 1 else 2,
            if(isTestOrder) 2 else 1,
        )

        MyLog.e(Constant.TAG,"Payment Upload : $nuPayment")

        // ── DEBUG: show payment upload info ───────────────────────────────────
        if (isDebugEnabled && iMainView is android.app.Activity) {
            val debugText = buildString {
                appendLine("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                appendLine("💳 PAYMENT UPLOAD DEBUG")
                appendLine("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                appendLine()
                appendLine("🆔 Transaction: ${nuPayment.transactionId}")
                appendLine("💰 Amount: RM ${String.format("%.2f", nuPayment.paymentAmount)}")
                appendLine("💳 Type: ${nuPayment.paymentType}")
                appendLine("📦 Cups: ${nuPayment.mpAmount}")
                appendLine("📅 Date: ${nuPayment.paymentDatetime}")
                appendLine("✅ Status: ${if (nuPayment.paymentStatusId == 1) "SUCCESS" else "FAILED"}")
                appendLine()
                appendLine("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
            }
            DebugOverlay.showQuick(iMainView as android.app.Activity, debugText)
        }
        // ─────────────────────────────────────────────────────────────────────

        MyLog.e(Constant.TAG, "📤 Posting Payment upload")
        // The payment is stored in Realm first, then uploaded to the server.
        mMainModel.uploadPaymentToRealm(nuPayment)
        mMainModel.uploadPaymentToServer(nuPayment)
    }

    /**
     * Routes failed cups to the correct refund / void handler based on payment type.
     */
    fun failedSaleHandler(realmOrder: RealmOrder) {
        val proNum = realmOrder.productNum
        val succeeded = realmOrder.productSuccessNum
        val failed = proNum - succeeded

        if (failed <= 0) {
            MyLog.e(Constant.TAG, "No failed products to process")
            return
        }

        MyLog.e(Constant.TAG, "Processing $failed failed product(s)")

        when (realmOrder.payType) {
            "QRCODE"                     -> {
                isOrderDone = true
                MyLog.e(Constant.TAG, "QR payment failed - manual refund required")
            }
            "KAYAAKU" -> { handleKayaakuFailedSale(realmOrder, failed) }
            "CREDITCARD" -> {
                isOrderDone = true
                handleCreditCardVoid(realmOrder, failed)
            }
            "CASH"        -> {
                isOrderDone = true
                handleCashRefund(realmOrder, failed)
            }
            "FREE"               -> {
                MyLog.e(Constant.TAG, "Free order - no refund needed")
                isOrderDone = true
            }
            "WXPAY" ->{
                isOrderDone = true
                MyLog.e(Constant.TAG, "QR payment failed - manual refund required")
            }
            "ALIPAY" ->{
                isOrderDone = true
                MyLog.e(Constant.TAG, "QR payment failed - manual refund required")
            }
            else -> {
                MyLog.e(Constant.TAG, "Unknown payment type: ${realmOrder.payType}")
            }
        }
    }

    /**
     * Credit card void is not implemented yet; only logs.
     */
    private fun handleCreditCardVoid(realmOrder: RealmOrder, failedNum: Int) {
        MyLog.e(Constant.TAG, "Credit card - void not yet implemented")
    }

    /**
     * Handle a KAYAAKU sale with failed cups.
     *
     * The amount owed (realReceived) is refunded for Duit Now and unknown payment types.
     * Card payments (JC / MC / UP / VS) are voided only when every cup failed;
     * otherwise a manual refund record is saved.
     */
    private fun handleKayaakuFailedSale(realmOrder: RealmOrder, failedNum: Int) {

        MyLog.e(Constant.TAG, "Realm Order before refund : $realmOrder")

        val totalNum = realmOrder.productNum
        val succeededNum = realmOrder.productSuccessNum
        val isCoupon = realmOrder.couponRewardTypeId > 0

        // Both coupon quantities are raised to at least 1. For example, a 0/0 coupon is treated as
        // a 2-cup group.
        val minQty = realmOrder.couponMinimumQuantity.coerceAtLeast(1)
        val freeQty = realmOrder.couponFreeQuantity.coerceAtLeast(1)
        val totalCouponCups = minQty + freeQty

        // The amount owed is realReceived, which finalizeOrder sets to the failed cups' total.
        val totalAlreadyPaid = realmOrder.realReceived

        // Determine coupon success/failure
        var couponRedeemed = true
        var hasFailedCoupon = false

        // Marks a coupon as lost when any failed cup falls inside the coupon group. These flags
        // are only logged and do not change the refund amount.
        for (index in 1..totalNum) {
            val isSuccess = index <= realmOrder.productSuccessNum

            if (!isSuccess) {
                val isCouponCup = isCoupon && index <= totalCouponCups

                if (isCouponCup) {
                    couponRedeemed = false
                    hasFailedCoupon = true
                    MyLog.e(
                        Constant.TAG,
                        "🎟 Coupon cup failed → no refund (cup $index)"
                    )
                }
            }
        }

        MyLog.e(
            Constant.TAG,
            "failedSale: total=$totalNum success=$succeededNum failed=$failedNum " +
                    "couponFailed=$hasFailedCoupon voucherRedeemed=$couponRedeemed refund=RM$totalAlreadyPaid"
        )

        // Nothing owed → no refund
        if (totalAlreadyPaid <= 0.0) {
            MyLog.e(Constant.TAG, "✓ No refund needed")
            isOrderDone = true
            return
        }

        // Get payment info
        val stan = SPUtil.getString("LAST_KAYAAKU_STAN", "") ?: ""
        val rrn = SPUtil.getString("LAST_KAYAAKU_RRN", "") ?: ""
        val authId = SPUtil.getString("LAST_KAYAAKU_AUTH", "") ?: ""
        val mrn = SPUtil.getString("LAST_KAYAAKU_MRN", "") ?: ""
        val pymType = SPUtil.getString("LAST_KAYAAKU_PYM_TYPE", "") ?: ""

        if (stan.isEmpty() || rrn.isEmpty()) {
            MyLog.e(Constant.TAG, "❌ Missing payment info")
            isOrderDone = true
            return
        }

        MyLog.e(
            Constant.TAG,
            "💰 Refund RM$totalAlreadyPaid pymType=$pymType"
        )

        // Decide refund action per payment type
        when (pymType) {

            "PN" -> {
                initiateKayaakuRefund(
                    realmOrder,
                    totalAlreadyPaid,
                    stan, rrn, authId, mrn
                )
            }

            "VS",
            "MC",
            "UP",
            "JC" -> {

                // Card payments are voided only when every cup failed. A partial failure saves a
                // manual refund record and shows the fault instead.
                if (failedNum == totalNum ) {
                    initiateKayaakuVoid(
                        realmOrder,
                        totalAlreadyPaid,
                        stan, rrn, authId, mrn
                    )
                } else {
                    MyLog.e(Constant.TAG, "⚠ Partial card refund not allowed")
                    saveRefundRecord(realmOrder, totalAlreadyPaid, "PARTIAL_CARD_FAIL", "Manual")
                    isOrderDone = true
                    iMainView.showMakeFault()
                }
            }

            else -> {
                initiateKayaakuRefund(
                    realmOrder,
                    totalAlreadyPaid,
                    stan, rrn, authId, mrn
                )
            }
        }
    }

    /**
     * Initiate Kayaaku VOID transaction.
     * `amount` is the RM value; it is converted to cents before the intent is created.
     */
    private fun initiateKayaakuVoid(
        realmOrder: RealmOrder,
        amount: Double,
        stan: String,
        rrn: String,
        authIdResp: String,
        mrn: String
    ) {
        val email    = SPUtil.getString("KAYAAKU_EMAIL", "") ?: ""
        val password = SPUtil.getString("KAYAAKU_PASSWORD", "") ?: ""

        // Missing credentials return without changing isOrderDone.
        if (email.isEmpty() || password.isEmpty()) {
            MyLog.e(Constant.TAG, "❌ Kayaaku credentials not configured")
            return
        }

        // The amount is sent in cents as text, rounded; e.g. RM 4.35 becomes "435".
        val voidIntent = KayaakuPaymentHelper.createVoidIntent(
            App.instance,
            realmOrder.machineTradeNo,
            email,
            password,
            Math.round(amount*100).toString(),
            stan,
            authIdResp,
            rrn,
            mrn
        )

        if (voidIntent != null) {
            MyLog.e(Constant.TAG, "✓ Launching Kayaaku VOID for RM ${"%.2f".format(amount)}")

            // The trade number is kept under PENDING_VOID_TXN_ID, and a VOID record is saved
            // before the launch decision.
            SPUtil.putString("PENDING_VOID_TXN_ID", realmOrder.machineTradeNo)

            saveRefundRecord(realmOrder, amount, "VOID", "Finexus", "")
            // The void screen is launched only when every cup failed. Otherwise the order is
            // marked done without a void.
            if (realmOrder.productFailNum == realmOrder.productNum) {
                iMainView.launchKayaakuVoid(voidIntent)
            } else {
                MyLog.e(Constant.TAG, "❌ Void is not possible for void with different amount")
                isOrderDone = true
            }
        } else {
            MyLog.e(Constant.TAG, "❌ Failed to create void intent")
            isOrderDone = true
        }
    }

    /**
     * Initiate Kayaaku REFUND transaction.
     * `amount` is the RM value; it is converted to cents before the intent is created.
     */
    private fun initiateKayaakuRefund(
        realmOrder: RealmOrder,
        amount: Double,
        stan: String,
        rrn: String,
        authIdResp: String,
        mrn: String
    ) {
        val email    = SPUtil.getString("KAYAAKU_EMAIL", "") ?: ""
        val password = SPUtil.getString("KAYAAKU_PASSWORD", "") ?: ""

        if (email.isEmpty() || password.isEmpty()) {
            MyLog.e(Constant.TAG, "❌ Kayaaku credentials not configured")
            return
        }

        // Refund reference derived from the trade number and the current time
        val refundTxnID = "${realmOrder.machineTradeNo}_R${System.currentTimeMillis() % 1_000_000}"

        val refundIntent = KayaakuPaymentHelper.createRefundIntent(
            App.instance,
            realmOrder.machineTradeNo,
            refundTxnID,
            email,
            password,
            Math.round(amount*100).toString()
        )

        if (refundIntent != null) {
            MyLog.e(Constant.TAG, "✓ Launching Kayaaku REFUND for RM ${"%.2f".format(amount)}")

            // Both the original and the refund transaction ids are stored in preferences, and a
            // REFUND record is saved before the refund screen is launched.
            SPUtil.putString("PENDING_REFUND_ORIGINAL_TXN_ID", realmOrder.machineTradeNo)
            SPUtil.putString("PENDING_REFUND_TXN_ID", refundTxnID)

            saveRefundRecord(realmOrder, amount, "REFUND", "Finexus", refundTxnID)
            iMainView.launchKayaakuRefund(refundIntent)
        } else {
            MyLog.e(Constant.TAG, "❌ Failed to create refund intent")
            isOrderDone = true
        }
    }

    /**
     * CASH refund — the coins for failed cups go back with the order's change
     * (calculateOrderResultIsChange); only the refund record is kept here.
     */
    private fun handleCashRefund(realmOrder: RealmOrder, failedNum: Int) {
        // Only the record is written here. For example, 2 failed cups at 5.0 record 10.0.
        val refundAmount = realmOrder.unitPrice * failedNum
        MyLog.e(Constant.TAG, "Cash payment - RM ${"%.2f".format(refundAmount)} paid back with the change")
        saveRefundRecord(realmOrder, refundAmount, "CASH_REFUND", "Cash")
    }

    /**
     * Persist a refund record to Realm; a VOID for a partly failed order is uploaded right away.
     */
    private fun saveRefundRecord(
        realmOrder:   RealmOrder,
        amount:       Double,
        refundType:   String,
        refundBy:     String,
        refundTxnID:  String = ""
    ) {
        val format  = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val machineNo = SPUtil.getString("machineNo", "") ?: "UNKNOWN"

        MyLog.e(Constant.TAG,
            "saveRefundRecord – type=$refundType amount=RM$amount " +
                    "failedNum=${realmOrder.productFailNum}")

        // Each record gets a random UUID and the order's failed-cup count. refundType is used only
        // in the log and in the upload test below.
        val refund = NuRefund(
            java.util.UUID.randomUUID().toString(),
            realmOrder.machineTradeNo,
            refundTxnID,
            realmOrder.productFailNum,
            machineNo,
            "MYR",
            amount,
            format.format(Date()),
            refundBy,
            2,
            "",
            3,
        )

        RealmHelper.getInstance().saveNuRefund(refund)
        // Records are always saved to Realm. Only a VOID for a partly failed order is also
        // uploaded at once, with uploadStatus set to 2 first.
        if (realmOrder.productFailNum != realmOrder.productNum && refundType == "VOID") {
            refund.uploadStatus = 2
            mMainModel.uploadRefundToServer(refund)
        }
    }


    /**
     * Push a refund/void record to the server and mark the order as done.
     */
    fun uploadRefundToServer(refund: NuRefund) {
        // The order is marked done before the upload is handed to the model.
        isOrderDone = true
        mMainModel.uploadRefundToServer(refund)
    }

    /**
     * Called from MainModel when new ads are synced from server
     */
    fun handleAdsUpdate(adsList: List<Ads>) {
        MyLog.e(Constant.TAG, "📺 MainVM handling ${adsList.size} ads")
        // Posts to the main Looper, so the view is updated on the main thread whatever thread
        // calls this.
        Handler(Looper.getMainLooper()).post {
            iMainView.handleAdsUpdate(adsList)
        }
    }

    /**
     * Manual refresh - useful from settings
     */
    fun refreshAds(onComplete: ((List<Ads>) -> Unit)? = null) {
        MyLog.e(Constant.TAG, "🔄 Manual ads refresh requested")

        // The callback receives the model's ad list. Passing null ignores it.
        mMainModel.getAdsFromServer { ads ->
            onComplete?.invoke(ads)
        }
    }

    fun takeScreenshot() {
        iMainView.takeScreenshot()
    }

    fun uploadScreenshot(file: File, machineNo: String) {
        mMainModel.uploadScreenshot(file, machineNo)
    }

}
