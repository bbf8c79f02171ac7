/*
 * Runs the sales screen. It shows products and pay buttons from stored prices and switches, builds
 * the order and leads each pay type through its dialog on one shared overlay, handles the results
 * of the card app's sale, void and refund, and shows ads, banners and machine status. MainVM owns
 * the sale flow and calls back through IMainView. While order is set, a sale is in progress and
 * new pay clicks are ignored. Each dialog has a countdown that closes it on timeout, and every
 * manual close disposes that countdown.
 */
package com.zenbenor.ofsugarcane.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.zenbenor.ofsugarcane.App
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.data.bean.Ads
import com.zenbenor.ofsugarcane.data.bean.Advertisement
import com.zenbenor.ofsugarcane.data.bean.AppUrl
import com.zenbenor.ofsugarcane.data.bean.BannerData
import com.zenbenor.ofsugarcane.data.bean.CouponGroup
import com.zenbenor.ofsugarcane.data.bean.Event
import com.zenbenor.ofsugarcane.data.bean.GetUserRequest
import com.zenbenor.ofsugarcane.data.bean.MachineInfo
import com.zenbenor.ofsugarcane.data.bean.MachinePayTypeSwitch
import com.zenbenor.ofsugarcane.data.bean.Order
import com.zenbenor.ofsugarcane.data.bean.PayQRCode
import com.zenbenor.ofsugarcane.data.bean.ProductPrice
import com.zenbenor.ofsugarcane.data.bean.RealmInt
import com.zenbenor.ofsugarcane.data.bean.RealmOrder
import com.zenbenor.ofsugarcane.data.bean.RewardConfig
import com.zenbenor.ofsugarcane.data.bean.UserReward
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.listener.RxTaskListener
import com.zenbenor.ofsugarcane.mqtt.MqttManager
import com.zenbenor.ofsugarcane.mqtt.MqttMessageHandler
import com.zenbenor.ofsugarcane.service.KioskGuardianService
import com.zenbenor.ofsugarcane.ui.base.BaseActivity
import com.zenbenor.ofsugarcane.ui.iview.IMainView
import com.zenbenor.ofsugarcane.utils.AdMediaPlayer
import com.zenbenor.ofsugarcane.utils.AdsManager
import com.zenbenor.ofsugarcane.utils.BaseUtils
import com.zenbenor.ofsugarcane.utils.ImageUtil
import com.zenbenor.ofsugarcane.utils.KayaakuPaymentHelper
import com.zenbenor.ofsugarcane.utils.MoneyUtils
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.NavigationBarUtil
import com.zenbenor.ofsugarcane.utils.NetUtils
import com.zenbenor.ofsugarcane.utils.NetworkMonitor
import com.zenbenor.ofsugarcane.utils.NetworkRetryManager
import com.zenbenor.ofsugarcane.utils.PricingEngine
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.utils.RxUtil
import com.zenbenor.ofsugarcane.utils.SPUtil
import com.zenbenor.ofsugarcane.utils.ScreenshotUtils
import com.zenbenor.ofsugarcane.utils.ToastUtil
import com.zenbenor.ofsugarcane.view.PhoneNumberInputView
import com.zenbenor.ofsugarcane.view.keyboard.NumKeyboardView
import com.zenbenor.ofsugarcane.viewmodel.MainVM
import com.zenbenor.ofvb.view.widget.AppTextView
import com.zenbenor.ofvb.view.widget.LanguageChangeView
import io.reactivex.disposables.Disposable
import io.realm.RealmList
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.concurrent.TimeUnit

/**
 * Main screen, launcher and HOME activity: driven by MainVM through IMainView. The views exist
 * before MainVM is built, since MainVM calls back into the activity from its constructor.
 */
class MainActivity : BaseActivity(), IMainView {

    /**
     * Public, because the remote refund command reaches MainVM through the activity stack.
     */
    lateinit var mainVM: MainVM
    lateinit var phoneInputView: PhoneNumberInputView
    /**
     * The sale in progress: set by createOrder, cleared by setOrderDone(null).
     */
    var order: Order? = null
    /**
     * Emptied when a card sale starts and when an order ends; showKayaakuDialog looks up the user
     * only when it holds a number.
     */
    var capturedPhoneNumber: String = ""
    var adMediaPlayer: AdMediaPlayer? = null
    var adsManager: AdsManager? = null
    var mqttMessageHandler: MqttMessageHandler? = null
    var isDataLoaded = false
    var isChangeLanguage = false
    var languageDisposable: Disposable? = null
    var cancelFreeDisposable: Disposable? = null
    var cancelPayDisposable: Disposable? = null
    var cancelKayaakuDisposable: Disposable? = null
    var cancelTestDisposable: Disposable? = null

    private var payDisposable: Disposable? = null
    private var mqttManager: MqttManager? = null
    private var networkMonitor: NetworkMonitor? = null
    private var networkRetryManager: NetworkRetryManager? = null
    /**
     * Key loading runs once per activity instance.
     */
    private var kayaakuKeysLoaded = false
    private var isResume = false
    /**
     * False while a status dialog is up; only showMachineNormal sets it back to true.
     */
    private var isLeisure = true
    /**
     * A non-empty list stops all selling through isStopSell.
     */
    private var errorCodes: List<String> = emptyList()
    /**
     * Product id to price row, filled by setProductPrice and from Realm by setSellSetting.
     */
    private val prices = HashMap<Long, ProductPrice>()
    /**
     * refreshProducts moves the selection to a visible product when this one is hidden.
     */
    private var selectedProductId = Constant.PRODUCT_ID_9
    /**
     * setCupNum keeps it within 1..4.
     */
    private var cupNum = 1

    /**
     * Product id to its button; the order also decides which product refreshProducts selects
     * first.
     */
    private val products = listOf(
        Constant.PRODUCT_ID_9 to R.id.btnProduct1,
        Constant.PRODUCT_ID_10 to R.id.btnProduct2
    )
    // Same order as the switches in setPayType.
    private val payButtons = listOf(
        R.id.btnPayCash to Constant.PAY_TYPE_CASH,
        R.id.btnPayWechat to Constant.PAY_TYPE_WECHAT,
        R.id.btnPayAlipay to Constant.PAY_TYPE_ALIPAY,
        R.id.btnPayCard to Constant.PAY_TYPE_CREDIT_CARD,
        R.id.btnPayKayaaku to Constant.PAY_TYPE_KAYAAKU,
        R.id.btnPayFree to Constant.PAY_TYPE_FREE,
        R.id.btnPayPickup to Constant.PAY_TYPE_INPUT_PICKUPCODE,
        R.id.btnPayTest to Constant.PAY_TYPE_TEST
    )
    // Debug test orders, numbered 1..23.
    private val testOrderScenarios = listOf<() -> RealmOrder?>(
        InitEvent16Scenario1(this), InitEvent16Scenario2(this), InitEvent16Scenario3(this),
        InitEvent16Scenario4(this), InitEvent16Scenario5(this), InitEvent16Scenario6(this),
        InitEvent15Scenario7(this), InitEvent15Scenario8(this), InitEvent15Scenario9(this),
        InitEvent16Scenario10(this), InitEvent16Scenario11(this), InitEvent16Scenario12(this),
        InitEvent16Scenario13(this), InitEvent16Scenario14(this), InitEvent16Scenario15(this),
        InitEvent16Scenario16(this), InitEvent16Scenario17(this), InitEvent16Scenario18(this),
        InitEvent16Scenario19(this), InitEvent16Scenario20(this), InitEvent16Scenario21(this),
        InitEvent16Scenario22(this), InitEvent16Scenario23(this)
    )

    /**
     * Inflated without a parent; BaseActivity places the view.
     */
    override fun contentView(): View = LayoutInflater.from(this).inflate(R.layout.activity_main, null)

    override fun title(): String {
        setShowTitle(false)
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KioskGuardianService.start(this)
        mainVM = MainVM(this)
        mainVM.setLoadListener(BaseLoadCallback(this))
        // Skips the start when MainVM reports the load already running, so the chain is not
        // started twice.
        if (!mainVM.isLoadingStarted()) {
            mainVM.startLoadingProductPrices()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Brought back by the kiosk guard, boot or restart: keep the running state.
        setIntent(intent)
        MyLog.e(Constant.TAG, "MainActivity onNewIntent $intent")
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        NavigationBarUtil.hideNavigationBar(window)
        // Back from the settings: apply the stored sell-stop and ad switches.
        if (isDataLoaded) {
            setSellSetting()
            playVideo()
            mainVM.getBannerData()
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    override fun onDestroy() {
        // Every countdown and the pay timer are disposed first, so none fires against a destroyed
        // activity.
        listOf(payDisposable, languageDisposable, cancelFreeDisposable, cancelPayDisposable,
            cancelKayaakuDisposable, cancelTestDisposable).forEach { RxUtil.dispose(it) }
        networkMonitor?.stopMonitoring()
        networkRetryManager?.stopMonitoring()
        adMediaPlayer?.destroy()
        mqttManager?.disconnect()
        // The check avoids an uninitialised-property error when the activity is destroyed before
        // MainVM was built.
        if (::mainVM.isInitialized) mainVM.disposed()
        super.onDestroy()
    }

    // ==================== load chain (BaseLoadCallback) ====================
    // The chain may run more than once, so every step is guarded.

    fun showInitialLoadingScreen() {
        findViewById<View>(R.id.loadingScreen).visibility = View.VISIBLE
    }

    fun hideInitialLoadingScreen() {
        findViewById<View>(R.id.loadingScreen).visibility = View.GONE
    }

    fun checkAndRequestPermissions() {
        // Once every permission has been seen granted, the stored flag skips this check on later
        // runs.
        if (SPUtil.getBoolean(Constant.PERMISSIONS_PERMANENTLY_GRANTED, false)) return
        val missing = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
            .filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            SPUtil.putBoolean(Constant.PERMISSIONS_PERMANENTLY_GRANTED, true)
        } else {
            // Asks only for the permissions still missing, e.g. just phone state when storage is
            // already granted.
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), 1)
        }
    }

    // connect() keeps one connection and waits for a machine number, so it is called on every run.
    fun initMqtt() {
        if (mqttManager == null) {
            mqttMessageHandler = MqttMessageHandler(this)
            mqttManager = MqttManager(this)
        }
        // A new MqttTopicListener is passed each time, but connect ignores it once a client
        // exists.
        mqttManager?.connect(MqttTopicListener(this))
    }

    fun initNetworkRetryManager() {
        if (networkRetryManager != null) return
        // Both monitors are created in the same guarded block and stopped in onDestroy.
        networkRetryManager = NetworkRetryManager(this, mainVM.getMainModel()).also { it.startMonitoring() }
        networkMonitor = NetworkMonitor(this, NetworkChangeListener(this)).also { it.startMonitoring() }
    }

    fun initView() {
        if (adsManager != null) return
        adsManager = AdsManager(this)
        findViewById<ListView>(R.id.lvTestScenarios).adapter = ArrayAdapter(this,
            android.R.layout.simple_list_item_1, testOrderScenarios.indices.map { getString(R.string.main_test_scenario, it + 1) })
        adMediaPlayer = AdMediaPlayer(this, findViewById(R.id.svAd), findViewById(R.id.ivAd))
        mainVM.refreshAds(AdsListCallback(this))
        mainVM.getBannerData()
    }

    fun initEvent() {
        // Selecting a product and calling refreshProducts dims the other button.
        products.forEach { (id, viewId) ->
            click(viewId) { selectedProductId = id; refreshProducts() }
        }
        // setCupNum clamps, so minus at 1 stays 1 and plus at 4 stays 4.
        click(R.id.btnCupMinus) { setCupNum(cupNum - 1) }
        click(R.id.btnCupPlus) { setCupNum(cupNum + 1) }
        click(R.id.btnLanguage) { changeLanguage() }
        click(R.id.confirmClose) {
            // Closing the hint also stops its 10 s auto-close countdown.
            RxUtil.dispose(cancelPayDisposable)
            hideDialogs(R.id.msgHintDialog)
        }
        findViewById<ListView>(R.id.lvTestScenarios).setOnItemClickListener { _, _, position, _ ->
            runTestOrder(testOrderScenarios[position])
        }
        // The test and free dialogs both use the id cancelFree, so each button is looked up inside
        // its own dialog instead of through click().
        findViewById<View>(R.id.testDetailsDialog).findViewById<View>(R.id.cancelFree).setOnClickListener {
            RxUtil.dispose(cancelTestDisposable)
            cancelTestDisposable = null
            hideDialogs(R.id.testDetailsDialog)
        }
    }

    fun initPayEvent() {
        // Each button's pay type comes from the payButtons pair, so the click handlers and
        // setPayType share one order.
        payButtons.forEach { (viewId, payType) -> click(viewId) { onPayClick(payType) } }
        click(R.id.btnPayCancel) { cancelPay() }
        click(R.id.btnPickupCancel) { cancelPay() }
        click(R.id.btnPickupConfirm) {
            val code = findViewById<AppTextView>(R.id.tvPickup).text.toString()
            // An empty code is ignored and the dialog stays open.
            if (code.isNotEmpty()) mainVM.checkPickupCode(code)
        }
        click(R.id.confirmFree) {
            // Confirm stops the free countdown before submitting; order stays set until MainVM
            // ends it.
            RxUtil.dispose(cancelFreeDisposable)
            hideDialogs(R.id.freeDetailsDialog)
            order?.let { mainVM.buyerSubmitOrder(it) }
        }
        // The free dialog's own cancelFree button, found inside that dialog like the test one.
        findViewById<View>(R.id.freeDetailsDialog).findViewById<View>(R.id.cancelFree).setOnClickListener {
            RxUtil.dispose(cancelFreeDisposable)
            setOrderDone(null)
        }
        click(R.id.confirmKayaaku) { startKayaakuSale() }
        click(R.id.cancelKayaaku) {
            RxUtil.dispose(cancelKayaakuDisposable)
            cancelKayaakuDisposable = null
            // setOrderDone(null) clears order and hides every pay dialog, the card dialog
            // included.
            setOrderDone(null)
        }
    }

    fun initKayaakuPayment() {
        if (kayaakuKeysLoaded) return
        kayaakuKeysLoaded = true
        KayaakuPaymentHelper.initializeKeys(this)
    }

    fun initPhoneInputView() {
        if (::phoneInputView.isInitialized) return
        phoneInputView = PhoneNumberInputView(this, findViewById(R.id.phoneNumberContainer), PhoneInputCallback(this))
    }

    // ==================== status bar ====================

    fun updateNetworkUI(networkType: Int, signalLevel: Int) {
        // NETWORK_NONE ignores signalLevel; any type other than none or Wi-Fi is shown as mobile.
        findViewById<TextView>(R.id.tvNetwork).text = when (networkType) {
            NetUtils.NETWORK_NONE -> getString(R.string.main_no_network)
            NetUtils.NETWORK_WIFI -> getString(R.string.main_wifi, signalLevel)
            else -> getString(R.string.main_mobile, signalLevel)
        }
    }

    override fun setWifiLevel(level: Int) = updateNetworkUI(NetUtils.NETWORK_WIFI, level)

    override fun setNetworkLevel(level: Int) = updateNetworkUI(NetUtils.NETWORK_MOBILE, level)

    override fun changeStatusBar(showTemperature: Boolean) {
        findViewById<View>(R.id.tvTemperature).visibility = if (showTemperature) View.VISIBLE else View.GONE
    }

    override fun setMacnineTemperature(temperature: String) {
        findViewById<TextView>(R.id.tvTemperature).text = getString(R.string.main_temperature, temperature)
    }

    override fun setMachineTime(time: String) {
        findViewById<TextView>(R.id.tvTime).text = time
    }

    private fun changeLanguage() {
        if (isChangeLanguage) return
        isChangeLanguage = true
        val config = resources.configuration
        // Toggles the language: English becomes simplified Chinese, any other language becomes
        // English.
        config.setLocale(if (config.locale.language == Locale.ENGLISH.language) Locale.SIMPLIFIED_CHINESE else Locale.ENGLISH)
        resources.updateConfiguration(config, resources.displayMetrics)
        // Walks the whole view tree so each LanguageChangeView reloads its text; product labels
        // are set in code, so refreshProducts rebuilds them.
        reloadLanguage(window.decorView)
        refreshProducts()
        // While isChangeLanguage is true further presses return at once; the 3 s countdown runs
        // during that time.
        languageDisposable = RxUtil.rxCountDown(1, 3, TimeUnit.SECONDS, LanguageChangeCountdown(this))
    }

    private fun reloadLanguage(view: View) {
        if (view is LanguageChangeView) view.reLoadLanguage()
        if (view is ViewGroup) view.children.forEach { reloadLanguage(it) }
    }

    // ==================== products, pay types, sell switches ====================

    // Every stored row, so that each product on sale shows at the price last fetched.
    override fun setProductPrice(productPrice: ProductPrice) {
        // If Realm holds a row for the same id, setSellSetting then replaces this entry with the
        // stored row.
        prices[productPrice.productId] = productPrice
        setSellSetting()
    }

    override fun setSellSetting() {
        // Rows are only added or replaced, never removed, so a product missing from Realm keeps
        // its last entry.
        RealmHelper.getInstance().findProductPriceAll().forEach { prices[it.productId] = it }
        refreshProducts()
    }

    override fun setPayType(payTypeSwitch: MachinePayTypeSwitch) {
        val s = payTypeSwitch
        // Switch i controls payButtons[i]: reordering either list shows or hides the wrong
        // buttons.
        listOf(s.cashSwitch, s.wechatSwitch, s.alipaySwitch, s.creditCardSwitch, s.kayaakuPaySwitch,
            s.freeSwitch, s.pickUpCodeSwitch, s.testSwitch).forEachIndexed { i, switch ->
            findViewById<View>(payButtons[i].first).visibility =
                if (Constant.PAY_SWITCH_ON == switch) View.VISIBLE else View.GONE
        }
    }

    // Stop key true means the product's sale is stopped (Constant.kt; SellSettingVM reads both with default false).
    private fun isSellOn(productId: Long) = !SPUtil.getBoolean(
        if (productId == Constant.PRODUCT_ID_10) Constant.IS_JUICE_STOP_KEY2 else Constant.IS_JUICE_STOP_KEY1, false)

    /**
     * Any id other than PRODUCT_ID_10 gets the first product's name.
     */
    private fun productName(productId: Long) =
        getString(if (productId == Constant.PRODUCT_ID_10) R.string.juice_name_text2 else R.string.juice_name_text1)

    private fun refreshProducts() {
        products.forEach { (id, viewId) ->
            val p = prices[id]
            val button = findViewById<Button>(viewId)
            // A button shows only with a price row, its sale switch on and its stop key false.
            button.visibility = if (p != null && p.saleSwitch == Constant.PAY_SWITCH_ON && isSellOn(id)) View.VISIBLE else View.GONE
            if (p != null) {
                // The promo price is used only when 0 < promo < cash: with cash 5.00 and promo
                // 4.50 the label shows 4.50; with promo 0 or 6.00 it shows 5.00.
                val price = if (p.promoPrice > 0 && p.promoPrice < p.cashPrice) p.promoPrice else p.cashPrice
                button.text = "${productName(id)}\nRM ${MoneyUtils.getMoney(price)}"
            }
        }
        // If the selected product became hidden, the first visible one is selected; with none
        // visible the selection stays.
        if (products.none { it.first == selectedProductId && findViewById<View>(it.second).visibility == View.VISIBLE }) {
            products.firstOrNull { findViewById<View>(it.second).visibility == View.VISIBLE }?.let { selectedProductId = it.first }
        }
        products.forEach { (id, viewId) -> findViewById<View>(viewId).alpha = if (id == selectedProductId) 1f else 0.5f }
    }

    private fun setCupNum(num: Int) {
        // 0 becomes 1 and 5 becomes 4.
        cupNum = num.coerceIn(1, 4)
        findViewById<TextView>(R.id.tvCupNum).text = cupNum.toString()
    }

    /**
     * Selling stops on any error code, or when both products are stopped by their keys.
     */
    override fun isStopSell(): Boolean = errorCodes.isNotEmpty() || products.none { isSellOn(it.first) }

    // ==================== machine status ====================

    private fun showStatus(textId: Int) {
        isLeisure = false
        findViewById<TextView>(R.id.tvMachineStatus).setText(textId)
        openDialog(R.id.machineStatusDialog)
    }

    override fun showMachineNormal() {
        isLeisure = true
        hideDialogs(R.id.machineStatusDialog)
    }

    override fun showMachineMaking() = showStatus(R.string.main_making)

    override fun showMachineCuoError() = showStatus(R.string.main_cup_error)

    override fun showMachineClean() = showStatus(R.string.main_cleaning)

    override fun showMachineMakeDone() = showStatus(R.string.main_make_done)

    override fun showMachineHasCup() = showStatus(R.string.main_has_cup)

    override fun showMachineTest() = showStatus(R.string.main_door_open)

    override fun showMachinePackage() = showStatus(R.string.main_package)

    override fun showMachinePointscup() = showStatus(R.string.main_points_cup)

    override fun showMachinePointscupDone() = showStatus(R.string.main_points_cup_done)

    override fun showMachineTransport() = showStatus(R.string.main_transport)

    override fun isMachineStatusLeisure(): Boolean = isLeisure

    override fun showMakeFault() = showHint(R.string.main_make_fault)

    override fun showMakeSucceedChangeMsg(isShow: Boolean) {
        if (isShow) showHint(R.string.main_take_change)
    }

    override fun setErrorCode(codes: List<String>) {
        errorCodes = codes
        // An empty list joins to "", which makes showMachineFault hide the text.
        showMachineFault(codes.joinToString(", "))
    }

    override fun showMachineFault(errorCode: String) {
        val tv = findViewById<TextView>(R.id.tvErrorCode)
        tv.text = getString(R.string.main_under_maintenance, errorCode)
        // The text is set even for an empty code, but it only shows when a code exists.
        tv.visibility = if (errorCode.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun getIsActivityResume(): Boolean = isResume

    override fun startLoginActivity() {
        startActivity(Intent(this, LoginActivity::class.java))
    }

    override fun startSettingActivity() {
        startActivity(Intent(this, SettingActivity::class.java))
    }

    override fun finishSettingActivity() {
        RxBus.post(Event.FinishSettingDetailsActivity())
        // Closes the settings screens in both ways: the bus event for detail screens and finish
        // for any SettingActivity on the stack.
        App.instance.stack.filterIsInstance<SettingActivity>().forEach { it.finish() }
    }

    override fun setKayaakuCredentials(data: MachineInfo?) {
        if (data == null) return
        // startKayaakuSale reads these two keys when it builds the sale intent.
        SPUtil.putString("KAYAAKU_EMAIL", data.finexusEmail)
        SPUtil.putString("KAYAAKU_PASSWORD", data.finexusPassword)
    }

    // ==================== overlays ====================

    private fun click(id: Int, action: () -> Unit) = findViewById<View>(id).setOnClickListener { action() }

    private fun openDialog(id: Int) {
        findViewById<View>(id).visibility = View.VISIBLE
        // Every dialog sits inside the rlt_machineStatus overlay, so opening any of them shows the
        // overlay too.
        findViewById<View>(R.id.rlt_machineStatus).visibility = View.VISIBLE
    }

    // Hides the given dialogs, and the overlay once none of its dialogs is left showing.
    private fun hideDialogs(vararg ids: Int) {
        ids.forEach { findViewById<View>(it).visibility = View.GONE }
        val overlay = findViewById<RelativeLayout>(R.id.rlt_machineStatus)
        // E.g. closing the pay dialog while the status dialog is up keeps the overlay; closing the
        // last one hides it.
        if (overlay.children.none { it.visibility == View.VISIBLE }) overlay.visibility = View.GONE
    }

    private fun showHint(textId: Int) {
        findViewById<TextView>(R.id.tvHintMsg).setText(textId)
        openDialog(R.id.msgHintDialog)
        // One hint countdown at a time: a new hint restarts it at 10 s, and confirmClose disposes
        // it.
        RxUtil.dispose(cancelPayDisposable)
        cancelPayDisposable = RxUtil.rxCountDown(1, 10, TimeUnit.SECONDS, HintDialogCountdown(this))
    }

    /**
     * Counts Constant.COUNT_DOWN_TIME seconds in steps of 1 s, the shared length of the dialog
     * timeouts.
     */
    private fun countdown(listener: RxTaskListener): Disposable =
        RxUtil.rxCountDown(1, Constant.COUNT_DOWN_TIME, TimeUnit.SECONDS, listener)

    private fun startPayCountdown(textViewId: Int) {
        // Replaces any running pay countdown, so the pickup and pay dialogs never run two at once.
        RxUtil.dispose(payDisposable)
        payDisposable = countdown(CountDownTimeListener(findViewById(textViewId), this))
    }

    private fun qrBitmap(text: String): Bitmap {
        // A 320x320 black-and-white code; RGB_565 is enough for two colours and uses half the
        // memory of ARGB_8888.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 320, 320)
        val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.RGB_565)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            bitmap.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
        }
        return bitmap
    }

    // ==================== selling ====================

    private fun now(): String = SimpleDateFormat(Constant.TIME_FORMAT, Locale.getDefault()).format(Date())

    private fun onPayClick(payType: String) {
        // Ignored while an order is in progress or selling is stopped.
        if (order != null || isStopSell()) return
        when (payType) {
            // Pickup codes and test orders need no new order, so they return before the cup check.
            Constant.PAY_TYPE_INPUT_PICKUPCODE -> return showPickupDialog()
            Constant.PAY_TYPE_TEST -> {
                openDialog(R.id.testDetailsDialog)
                RxUtil.dispose(cancelTestDisposable)
                cancelTestDisposable = countdown(TestDialogCountdown(this))
                return
            }
        }
        // The cup check runs before any order exists, so a refusal leaves order null.
        if (!mainVM.checkCupAvailability(selectedProductId)) {
            ToastUtil.show(this, getString(R.string.not_make_product, productName(selectedProductId)))
            return
        }
        // realPaid is 0 because nothing has been paid yet.
        createOrder(payType, selectedProductId, cupNum, 0.0)
        val o = order ?: return
        when (payType) {
            Constant.PAY_TYPE_FREE -> {
                findViewById<TextView>(R.id.tvFreeMsg).text = getString(R.string.main_free_order, productName(selectedProductId), cupNum)
                openDialog(R.id.freeDetailsDialog)
                RxUtil.dispose(cancelFreeDisposable)
                cancelFreeDisposable = countdown(FreeDialogCountdown(this))
            }
            Constant.PAY_TYPE_KAYAAKU -> {
                capturedPhoneNumber = ""
                // The order stays set while the phone number is typed; the card dialog comes
                // after.
                phoneInputView.show()
            }
            else -> mainVM.buyerSubmitOrder(o)
        }
    }

    private fun showPickupDialog() {
        findViewById<AppTextView>(R.id.tvPickup).text = ""
        findViewById<NumKeyboardView>(R.id.numKeyboard).setOnKeyClickListener(PickupKeyListener(this))
        openDialog(R.id.pickupDialog)
        // The pickup dialog shares the pay countdown, so a timeout ends it like an unpaid order.
        startPayCountdown(R.id.tvPickupCountdown)
    }

    // Same ending as the pay countdown reaching zero.
    private fun cancelPay() {
        dismissPayDialog()
        // Cash is marked failed and any inserted cash goes back as change; card resets the reader.
        // MainVM then ends the order.
        when (order?.payType) {
            Constant.PAY_TYPE_CASH -> orderPaymentFiald()
            Constant.PAY_TYPE_CREDIT_CARD -> mainVM.resetCreditCard()
        }
        mainVM.setOrderDone(null)
    }

    // A RealmOrder carrying the order's prices and coupon; paidCupCount is the coupon's minimum quantity.
    private fun toRealm(o: Order) = RealmOrder(
        o.payType, o.productId, o.productNum, o.machineTradeNo, 0, o.createDateStr,
        payDateStr = now(), unitPrice = o.unitPrice, totalPrice = o.totalPrice, promoPrice = o.promoPrice,
        realPaid = o.realPaid, customerPhone = o.customerPhone, userId = o.userId,
        userRewardIds = o.userRewardIds.mapTo(RealmList<RealmInt>()) { RealmInt(it) },
        couponRewardTypeId = o.couponRewardTypeId, couponFreeQuantity = o.couponFreeQuantity,
        couponMinimumQuantity = o.paidCupCount, couponDiscountPercent = o.couponDiscountPercent,
        paidCupCount = o.paidCupCount, couponAffectedQuantity = o.couponAffectedQuantity
    )

    private fun total(o: Order): Double {
        val r = toRealm(o)
        // Adds PricingEngine's final price for cups 1..productNum and rounds to cents: a sum of
        // 13.4999999 becomes Math.round(1349.99999) = 1350, i.e. 13.5.
        return Math.round((1..o.productNum).sumOf { PricingEngine.getPrice(r, it).finalPaid } * 100) / 100.0
    }

    override fun createOrder(payType: String, proId: Long, proNum: Int, realPaid: Double) {
        val p = prices[proId]
        // Takes the pay type's own price when it is above 0, else the cash price; cash, free and
        // pickup always use the cash price, and no price row gives 0.0.
        val unitPrice = p?.let {
            when (payType) {
                Constant.PAY_TYPE_WECHAT -> it.wechatPrice
                Constant.PAY_TYPE_ALIPAY -> it.alipayPrice
                Constant.PAY_TYPE_QR_CODE -> it.qrCodePrice
                Constant.PAY_TYPE_CREDIT_CARD, Constant.PAY_TYPE_KAYAAKU -> it.creditCardPrice
                else -> 0.0
            }.takeIf { price -> price > 0 } ?: it.cashPrice
        } ?: 0.0
        order = Order(payType, proId, proNum, createDateStr = now(), unitPrice = unitPrice,
            promoPrice = p?.promoPrice ?: 0.0, realPaid = realPaid).also { it.totalPrice = total(it) }
    }

    // Cash arrived with no order: the VM needs one at once, for the selected product and cups.
    override fun submitOrderInfo(realPaid: Double) {
        // Uses the current product and cup selection, with the cash already inserted as realPaid.
        createOrder(Constant.PAY_TYPE_CASH, selectedProductId, cupNum, realPaid)
        val o = order ?: return
        mainVM.setOrder(o)
        mainVM.setIsOrderDone(false)
        // An empty QR string hides the image and skips polling, so only the cash prompt and
        // countdown show.
        showQRCode(PayQRCode(o.machineTradeNo, ""))
    }

    override fun showQRCode(data: PayQRCode?) {
        // Without an order or data nothing is shown.
        val o = order ?: return
        if (data == null) return
        findViewById<TextView>(R.id.tvPayHint).setText(when (o.payType) {
            Constant.PAY_TYPE_CASH -> R.string.main_insert_cash
            Constant.PAY_TYPE_CREDIT_CARD -> R.string.main_tap_card
            else -> R.string.main_scan_qr
        })
        findViewById<TextView>(R.id.tvPayAmount).text = getString(R.string.main_pay_amount, MoneyUtils.getMoney(o.totalPrice))
        val qr = findViewById<ImageView>(R.id.ivQRCode)
        qr.visibility = if (data.qrcode.isEmpty()) View.GONE else View.VISIBLE
        openDialog(R.id.payDialog)
        startPayCountdown(R.id.tvPayCountdown)
        if (data.qrcode.isNotEmpty()) {
            qr.setImageBitmap(qrBitmap(data.qrcode))
            // Only orders that got a QR code poll for the payment result.
            mainVM.getOrderPayResult()
        }
    }

    override fun setPaymentAmount(amountPaid: Double) {
        // Shows the amount paid so far against the order total.
        findViewById<TextView>(R.id.tvPayAmount).text = getString(R.string.main_paid_amount,
            MoneyUtils.getMoney(amountPaid), MoneyUtils.getMoney(order?.totalPrice ?: 0.0))
    }

    override fun dismissPayDialog() {
        RxUtil.dispose(payDisposable)
        hideDialogs(R.id.payDialog, R.id.pickupDialog)
    }

    // Paid: close the pay dialogs and keep a Realm record of the order for the making steps.
    override fun buyerPayDone() {
        dismissPayDialog()
        val o = order ?: return
        // onKayaakuSale has already saved the order, so the lookup keeps one row per trade number.
        if (RealmHelper.getInstance().findOrder(o.machineTradeNo) == null) {
            RealmHelper.getInstance().saveOrder(toRealm(o))
        }
    }

    override fun setOrderDone(order: Order?) {
        this.order = order
        // A non-null order is only recorded; dialogs and timers stay as they are.
        if (order != null) return
        capturedPhoneNumber = ""
        RxUtil.dispose(payDisposable)
        if (::phoneInputView.isInitialized) phoneInputView.hide()
        hideDialogs(R.id.payDialog, R.id.pickupDialog, R.id.freeDetailsDialog, R.id.kayaakuDetailsDialog)
    }

    // Cash order timed out unpaid: mark it failed and give the inserted cash back as change.
    fun orderPaymentFiald() {
        val o = order ?: return
        RealmHelper.getInstance().updataOrder(o.machineTradeNo, null, Constant.ORDER_PAY_FAILED)
        // Change is recorded only when cash was inserted, e.g. realPaid 5.00 gives a 5.00 change
        // entry, 0 gives none.
        if (o.realPaid > 0) mainVM.saveCashFlow2Realm(o.realPaid, Constant.COIN_CHANGE)
    }

    /**
     * MainVM asks this to know whether the free confirmation is still open.
     */
    override fun isShowFreeOrder(): Boolean = findViewById<View>(R.id.freeDetailsDialog).visibility == View.VISIBLE

    // ==================== test orders ====================

    fun buildTestOrder(
        payType: String,
        productNum: Int,
        productSuccessNum: Int,
        promoPrice: Double = 0.0,
        couponRewardTypeId: Int = 0,
        couponFreeQuantity: Int = 0,
        couponMinimumQuantity: Int = 0,
        couponDiscountPercent: Double = 0.0,
        couponAffectedQuantity: Int = 0
    ): RealmOrder {
        val now = now()
        // Test orders use product 9's stored cash price, or 0 when there is none.
        val unitPrice = RealmHelper.getInstance().findProductPriceById(Constant.PRODUCT_ID_9)?.cashPrice ?: 0.0
        return RealmOrder(payType, Constant.PRODUCT_ID_9, productNum, BaseUtils.generateRandomTradeNo(), 0, now,
            productSuccessNum = productSuccessNum, payDateStr = now, unitPrice = unitPrice, promoPrice = promoPrice,
            couponRewardTypeId = couponRewardTypeId, couponFreeQuantity = couponFreeQuantity, couponMinimumQuantity = couponMinimumQuantity,
            couponDiscountPercent = couponDiscountPercent, couponAffectedQuantity = couponAffectedQuantity, isTestOrder = true).apply {
            // Unlike total(), the sum is not rounded, and realPaid equals it as if fully paid.
            totalPrice = (1..productNum).sumOf { PricingEngine.getPrice(this, it).finalPaid }
            realPaid = totalPrice
        }
    }

    // Saves the test order and runs it through the payment and sale uploads as if made.
    private fun runTestOrder(scenario: () -> RealmOrder?) {
        RxUtil.dispose(cancelTestDisposable)
        cancelTestDisposable = null
        hideDialogs(R.id.testDetailsDialog)
        // A scenario may return null; then nothing is saved or uploaded.
        val o = scenario() ?: return
        RealmHelper.getInstance().saveOrder(o)
        val payment = KayaakuPaymentHelper.PaymentResult(true, transactionId = o.machineTradeNo,
            amount = o.totalPrice, timestamp = o.payDateStr ?: now(), proNum = o.productNum, promoPrice = o.promoPrice)
        // Free test orders are uploaded with pymType "RD".
        if (Constant.PAY_TYPE_FREE == o.payType) payment.pymType = "RD"
        mainVM.uploadPaymentToNuAPI(payment, isTestOrder = true)
        mainVM.setIsOrderDone(false)
        // The order counts as made only when every cup succeeded: 2 of 3 ends as a failure.
        mainVM.finalizeOrder(o, null,
            if (o.productSuccessNum >= o.productNum) Constant.ORDER_MAKE_SUCCESS else Constant.ORDER_MAKE_FAIL)
    }

    // ==================== Kayaaku and loyalty ====================

    fun showKayaakuDialog(order: Order) {
        // Clears the rewards and app QR left from an earlier sale.
        findViewById<LinearLayout>(R.id.lltRewards).removeAllViews()
        findViewById<View>(R.id.ivAppUrlQr).visibility = View.GONE
        showKayaakuAmount(order)
        openDialog(R.id.kayaakuDetailsDialog)
        startKayaakuCountdown()
        // Without a phone number there is no user lookup and the sale goes on without rewards.
        if (capturedPhoneNumber.isNotEmpty()) {
            mainVM.getUserByPhoneNumber(GetUserRequest(capturedPhoneNumber))
        }
    }

    private fun showKayaakuAmount(o: Order) {
        findViewById<TextView>(R.id.tvKayaakuAmount).text = getString(R.string.main_pay_amount, MoneyUtils.getMoney(o.totalPrice))
    }

    private fun startKayaakuCountdown() {
        RxUtil.dispose(cancelKayaakuDisposable)
        cancelKayaakuDisposable = countdown(KayaakuDialogCountdown(this))
    }

    override fun showUserRewards(rewards: List<UserReward>, userId: Int) {
        val o = order ?: return
        // The user id is written into the order so that the coupon and upload can refer to it.
        o.userId = userId
        val box = findViewById<LinearLayout>(R.id.lltRewards)
        box.removeAllViews()
        // Unredeemed rewards that carry a reward object are grouped by reward id: three rewards
        // with id 7 give one button labelled "(3)".
        rewards.filter { !it.is_redeemed && it.reward != null }
            .groupBy { it.reward_id }
            .map { (rewardId, list) ->
                val reward = list[0].reward!!
                val config = reward.config ?: RewardConfig()
                // Gson leaves absent strings null despite their non-null types.
                CouponGroup(rewardId.toString(), Objects.toString(reward.name, ""), Objects.toString(reward.description, ""),
                    list.size, reward.reward_type_id,
                    config.discount_percent, config.minimum_quantity, config.get_quantity, config.affected_quantity,
                    list.sortedWith(RewardExpiresAtComparator()))
            }
            .filter { o.productNum >= it.minimumQuantity + if (it.rewardTypeId == 1) it.freeQuantity else 0 }
            .sortedWith(DiscountPercentDescendingComparator(FreeQuantityDescendingComparator(RewardTypeDescendingComparator())))
            .forEach { group ->
                box.addView(Button(this).apply {
                    text = "${group.label} (${group.count})"
                    setOnClickListener { applyCoupon(o, group) }
                })
            }
        // The countdown restarts so the customer gets the full time to choose a coupon.
        startKayaakuCountdown()
    }

    // One reward of the group, the soonest to expire, pays for this order.
    private fun applyCoupon(o: Order, group: CouponGroup) {
        // Only the first reward of the group is used, and it replaces any coupon chosen earlier.
        o.userRewardIds = listOf(group.rewards[0].id)
        o.couponRewardTypeId = group.rewardTypeId
        o.couponFreeQuantity = group.freeQuantity
        // The percent becomes a fraction: 20 gives 0.2.
        o.couponDiscountPercent = group.discountPercent / 100
        o.couponAffectedQuantity = group.affectedQuantity
        // paidCupCount carries the minimum quantity, and toRealm copies it into both
        // couponMinimumQuantity and paidCupCount.
        o.paidCupCount = group.minimumQuantity
        // The total is recomputed with the coupon applied before the amount is shown again.
        o.totalPrice = total(o)
        showKayaakuAmount(o)
        startKayaakuCountdown()
    }

    override fun showAppUrlQr(appUrl: AppUrl?) {
        // The Android link is preferred; with neither link nothing is shown.
        val url = appUrl?.androidUrl ?: appUrl?.iosUrl ?: return
        findViewById<ImageView>(R.id.ivAppUrlQr).apply {
            setImageBitmap(qrBitmap(url))
            visibility = View.VISIBLE
        }
    }

    private fun startKayaakuSale() {
        val o = order ?: return
        RxUtil.dispose(cancelKayaakuDisposable)
        cancelKayaakuDisposable = null
        hideDialogs(R.id.kayaakuDetailsDialog)
        val intent = KayaakuPaymentHelper.createSalesIntent(this, o.machineTradeNo,
            SPUtil.getString("KAYAAKU_EMAIL", ""), SPUtil.getString("KAYAAKU_PASSWORD", ""), o.totalPrice)
        // If the card app cannot be opened, the order ends and the customer is told.
        if (!launch(intent, REQUEST_SALE)) {
            ToastUtil.show(this, getString(R.string.main_kayaaku_unavailable))
            mainVM.setOrderDone(null)
        }
    }

    private fun launch(intent: Intent?, requestCode: Int): Boolean {
        // A null intent counts as not launched.
        if (intent == null) return false
        return try {
            startActivityForResult(intent, requestCode)
            true
        } catch (e: ActivityNotFoundException) {
            MyLog.e(Constant.TAG, "Kayaaku POS not found: ${e.message}")
            false
        }
    }

    override fun launchKayaakuVoid(intent: Intent) {
        // If the void cannot start, MainVM is told the order is done.
        if (!launch(intent, REQUEST_VOID)) mainVM.setIsOrderDone(true)
    }

    override fun launchKayaakuRefund(intent: Intent) {
        if (!launch(intent, REQUEST_REFUND)) mainVM.setIsOrderDone(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_SALE -> onKayaakuSale(KayaakuPaymentHelper.parsePaymentResult(data))
            REQUEST_VOID -> KayaakuPaymentHelper.parseVoidResult(data).let {
                // A void has no separate refund transaction, so only the original id from
                // PENDING_VOID_TXN_ID is passed.
                onRefundResult(SPUtil.getString("PENDING_VOID_TXN_ID", ""), null, it.success, it.rawResponse)
            }
            REQUEST_REFUND -> KayaakuPaymentHelper.parseRefundResult(data).let {
                onRefundResult(SPUtil.getString("PENDING_REFUND_ORIGINAL_TXN_ID", ""),
                    SPUtil.getString("PENDING_REFUND_TXN_ID", ""), it.success, it.rawResponse)
            }
        }
    }

    private fun onKayaakuSale(result: KayaakuPaymentHelper.PaymentResult) {
        // A result with no order in progress is dropped.
        val o = order ?: return
        MyLog.e(Constant.TAG, "Kayaaku sale result: $result")
        // Amount, cups and promo price are taken from the order, not from the card app's reply.
        result.amount = o.totalPrice
        result.proNum = o.productNum
        result.promoPrice = o.promoPrice
        // The payment is uploaded whenever the card app returned a transaction id, failed sales
        // included.
        if (result.transactionId.isNotEmpty()) mainVM.uploadPaymentToNuAPI(result)
        if (!result.success) {
            ToastUtil.show(this, getString(R.string.main_payment_failed))
            mainVM.setOrderDone(null)
            return
        }
        // MainVM reads these for a later void or refund.
        SPUtil.putString("LAST_KAYAAKU_STAN", result.stan)
        SPUtil.putString("LAST_KAYAAKU_RRN", result.rrn)
        SPUtil.putString("LAST_KAYAAKU_AUTH", result.authIdResp)
        SPUtil.putString("LAST_KAYAAKU_MRN", result.mrn)
        SPUtil.putString("LAST_KAYAAKU_PYM_TYPE", result.pymType)
        // The order is saved before buyerPayDone, so the Realm lookup in buyerPayDone finds it.
        RealmHelper.getInstance().saveOrder(toRealm(o))
        mainVM.setOrder(o)
        mainVM.setIsOrderDone(false)
        mainVM.buyerPayDone()
    }

    private fun onRefundResult(txnId: String, refundTxnId: String?, success: Boolean, raw: String) {
        MyLog.e(Constant.TAG, "Kayaaku refund/void result for $txnId: success=$success")
        val helper = RealmHelper.getInstance()
        // Looks up the record by refund transaction first, then by the original sale.
        val refund = refundTxnId?.let { helper.findNuRefundByRefundTxn(it) } ?: helper.findNuRefundByOriginalTxn(txnId)
        if (refund == null) {
            // With no record, nothing is updated and MainVM just ends the order.
            mainVM.setIsOrderDone(true)
            return
        }
        // Status 1 records success and 3 records failure.
        refund.refundStatusId = if (success) 1 else 3
        refund.rawResult = raw
        refund.refundDatetime = now()
        helper.updateNuRefund(refund)
        mainVM.uploadRefundToServer(refund)
    }

    // ==================== ads, banner, screenshot ====================

    fun showPlaceholderMessage() {
        findViewById<View>(R.id.tvAdPlaceholder).visibility = View.VISIBLE
    }

    override fun handleAdsUpdate(adsList: List<Ads>) {
        MyLog.e(Constant.TAG, "Ads update: ${adsList.size} ads")
        playVideo()
    }

    // The ad switches stored by SetAdsVM; with no row stored every ad shows.
    private fun adSwitchOn(switch: (Advertisement) -> String?): Boolean {
        val realm = RealmHelper.getInstance().getRealmInstance()
        // With no stored row every switch counts as on.
        val on = realm.where(Advertisement::class.java).findFirst()?.let { Constant.PAY_SWITCH_ON == switch(it) } ?: true
        // The Realm instance opened for this read is closed before returning.
        realm.close()
        return on
    }

    override fun playVideo() {
        // With the video switch off, playback stops and the placeholder shows instead.
        if (!adSwitchOn { it.videoAdSwitch }) {
            adMediaPlayer?.stop()
            return showPlaceholderMessage()
        }
        findViewById<View>(R.id.tvAdPlaceholder).visibility = View.GONE
        // Ads are downloaded first and AdsDownloadedCallback handles what follows.
        adsManager?.downloadAllActiveAds(AdsDownloadedCallback(this))
    }

    override fun setAdsData(ads: ArrayList<Ads>) = handleAdsUpdate(ads)

    override fun setBannerData(images: List<BannerData>) {
        val box = findViewById<LinearLayout>(R.id.lltBanner)
        box.removeAllViews()
        // With the banner switch off the row stays empty, because the old views were removed
        // first.
        if (!adSwitchOn { it.bannerAdSwitch }) return
        images.forEach { banner ->
            val image = ImageView(this)
            // Width 0 with weight 1 gives every banner an equal share of the row.
            box.addView(image, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            ImageUtil.displayImage(image, banner.url)
        }
    }

    override fun takeScreenshot() {
        // When no capture is saved, nothing is uploaded.
        val path = ScreenshotUtils.captureAndSave(this) ?: return
        mainVM.uploadScreenshot(File(path), SPUtil.getString(Constant.MACHINE_NO, ""))
    }

    companion object {
        /**
         * Request codes that onActivityResult uses to tell sale, void and refund results apart.
         */
        private const val REQUEST_SALE = 101
        private const val REQUEST_VOID = 102
        private const val REQUEST_REFUND = 103
    }
}
