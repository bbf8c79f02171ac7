/*
 * Drives MainActivity under Robolectric through its sales paths and reads the results back from
 * the views, Realm, shared preferences, the RxBus and the activities started for a result. Every
 * test first runs openMainScreen. It clears stored orders, overrides the stored MQTT broker URL,
 * serves prices for products 9 and 10 and stores pay-type switches. Only then does it build the
 * screen and wait until the fetched price is shown. Tests that swap Rx's computation scheduler
 * reset the plugins afterwards, and tests that listen on the RxBus dispose their subscription once
 * the frame they wait for has come.
 */
package com.zenbenor.ofsugarcane

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.zenbenor.ofsugarcane.data.bean.MachinePayTypeSwitch
import com.zenbenor.ofsugarcane.data.bean.MachineStatus
import com.zenbenor.ofsugarcane.data.bean.NuPayment
import com.zenbenor.ofsugarcane.data.bean.ProductPrice
import com.zenbenor.ofsugarcane.data.bean.RealmOrder
import com.zenbenor.ofsugarcane.data.bean.SerialPortData
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.ui.MainActivity
import com.zenbenor.ofsugarcane.utils.KayaakuPaymentHelper
import com.zenbenor.ofsugarcane.utils.PricingEngine
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.utils.SPUtil
import com.zenbenor.ofsugarcane.utils.UtilCrypto
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Sales on the main screen: QR orders paid or timed out, a free order, pickup codes, a card sale through the POS app. */
class SaleTest : KioskTestBase() {
    /**
     * Kept as the controller, not just the activity, so a test can drive the lifecycle itself, as
     * closingTheMainScreenEndsItsPayPoll does with pause, stop and destroy.
     */
    private lateinit var screen: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    @Before
    fun openMainScreen() {
        activate()
        // Trade numbers are unique to the second and Realm outlives each test: start with no orders.
        RealmHelper.getInstance().getRealmInstance().run { executeTransaction { it.delete(RealmOrder::class.java) }; close() }
        // Set before the activity is built so MainActivity reads this broker URL when it starts.
        SPUtil.putString("mqtt_broker_url", "tcp://127.0.0.1:1")
        // Builds a JSON array with one price object for each of productId 9 and 10, all prices
        // 4.35. The prefix and postfix of joinToString give the brackets, and the separator gives
        // the comma between the two objects.
        backend.setProductPrices((9..10).joinToString(",", "[", "]") {
            """{"productId":$it,"version":1.0,"cupAmount":80,"fruitAmount":80,"saleSwitch":"ON","cashPrice":4.35,
               "wechatPrice":4.35,"alipayPrice":4.35,"creditCardPrice":4.35,"qrCodePrice":4.35}"""
        })
        // The pay types the background sync keeps.
        RealmHelper.getInstance().savePayType(MachinePayTypeSwitch(wechatSwitch = "ON", kayaakuPaySwitch = "ON", freeSwitch = "ON", pickUpCodeSwitch = "ON"))
        // An older price of the lemon juice is stored from before.
        RealmHelper.getInstance().updateProductPrice(ProductPrice(10L, cupAmount = 80, cashPrice = 9.0, wechatPrice = 9.0))
        // setup() runs create, start and resume, so the screen starts loading prices at once.
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = screen.get()
        // Ready only when the loading screen is gone, the first button ends in the fetched 4.35
        // and btnPayKayaaku is shown, which the card-sale test needs.
        waitFor("prices shown", 60) {
            main.findViewById<View>(R.id.loadingScreen).visibility == View.GONE &&
                text(R.id.btnProduct1).endsWith("RM 4.35") && main.findViewById<View>(R.id.btnPayKayaaku).isShown
        }
    }

    /**
     * Returns a view's text as a String so tests can use endsWith, startsWith and string templates
     * on it.
     */
    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = main.findViewById<View>(id).performClick()

    @Test
    fun bothProductsShowAtTheFetchedPriceAndAnOrderUsesIt() {
        // The second button sells product 10, whose stored 9.0 must have given way to the fetched
        // 4.35.
        assertTrue(text(R.id.btnProduct2).endsWith("RM 4.35"))
        click(R.id.btnProduct2)
        click(R.id.btnPayWechat)
        // Product and price are joined into one string so a single assertion shows both on
        // failure. The order exists as soon as a pay button is pressed.
        assertEquals("10 4.35", "${main.order!!.productId} ${main.order!!.totalPrice}")
    }

    @Test
    fun theLanguageButtonSwitchesTheTextsAndBack() {
        click(R.id.btnLanguage)
        assertEquals("微信支付 取消", "${text(R.id.btnPayWechat)} ${text(R.id.btnPayCancel)}")
        assertTrue(text(R.id.btnProduct2).startsWith("柠檬甘蔗汁"))
        // Clicks again only once isChangeLanguage is false, so the second switch does not start
        // while the first is still marked as running.
        waitFor("the switch ready again") { !main.isChangeLanguage }
        click(R.id.btnLanguage)
        assertEquals("WeChat Pay Cancel", "${text(R.id.btnPayWechat)} ${text(R.id.btnPayCancel)}")
        assertTrue(text(R.id.btnProduct2).startsWith("Lemon Sugarcane Juice"))
    }

    @Test
    fun qrOrderIsMadeOnceTheBackendSaysPaid() {
        // No product is clicked before paying. Both products cost 4.35, so the amount shown is the
        // same whichever one the order takes.
        click(R.id.btnPayWechat)
        waitFor("QR code") { main.findViewById<View>(R.id.ivQRCode).isShown }
        assertEquals(main.getString(R.string.main_pay_amount, "4.35"), text(R.id.tvPayAmount))
        // The trade number ties the order to the backend's paid mark and to its Realm row.
        val no = main.order!!.machineTradeNo
        // A second query goes out only after the first, unpaid, answer came back.
        waitFor("polled twice") { backend.received("pay/result").size >= 2 }
        // After two unpaid answers the order must not yet be stored.
        assertNull(RealmHelper.getInstance().findOrder(no))
        backend.markPaid(no)
        waitFor("paid order kept") { RealmHelper.getInstance().findOrder(no) != null }
        // The pay dialog is hidden once the paid order has been handled.
        assertEquals(View.GONE, main.findViewById<View>(R.id.payDialog).visibility)
    }

    @Test
    fun closingTheMainScreenEndsItsPayPoll() {
        click(R.id.btnPayWechat)
        waitFor("polling") { backend.received("pay/result").isNotEmpty() }
        // Runs the full teardown so the activity's destroy path has run before the queries are
        // counted.
        screen.pause().stop().destroy()
        // The number of queries sent up to the close.
        val polls = backend.received("pay/result").size
        // Waits five seconds of wall-clock time, which is room for two more rounds of a 2 s poll
        // if it had outlived the screen.
        val end = System.currentTimeMillis() + 5000
        waitFor("five seconds") { System.currentTimeMillis() > end }
        // At most the query in flight at the close: the poll runs every 2 s.
        assertTrue(backend.received("pay/result").size <= polls + 1)
    }

    @Test
    fun aPaymentUploadGoesOnWhenAPayPollEnds() {
        // Stored first so it shows among the pending payments until the upload removes it.
        val payment = NuPayment(transactionId = "P-1", paymentAmount = 4.35)
        RealmHelper.getInstance().saveNuPayment(payment)
        // Starts the upload and then disposes the poll timer right away. The test holds only if
        // disposing the timer leaves the upload already started running.
        main.mainVM.getMainModel().run {
            uploadPaymentToServer(payment)
            disposedTimer() // as a paid or ended poll does
        }
        // Passes once P-1 has left the pending list.
        waitFor("the payment uploaded") { RealmHelper.getInstance().findAllPendingPayments().none { it.transactionId == "P-1" } }
    }

    @Test
    fun buyTwoGetOneFreeChargesTwoCups() {
        // A coupon of reward type 1 with minimum quantity 2 and free quantity 1, on a 3.0 unit
        // price.
        val order = RealmOrder(unitPrice = 3.0, couponRewardTypeId = 1, couponMinimumQuantity = 2, couponFreeQuantity = 1)
        // getPrice is asked for cups 1, 2 and 3, and their finalPaid values are summed. The sum
        // must equal two unit prices, 2 × 3.0 = 6.0, and 1e-9 absorbs floating-point error.
        assertEquals(6.0, (1..3).sumOf { PricingEngine.getPrice(order, it).finalPaid }, 1e-9)
    }

    @Test
    fun qrOrderNotPaidInTimeIsCancelled() {
        // The pay countdown runs on Rx's computation timers: a test clock stands in for the 61 s.
        val clock = TestScheduler()
        // Installed before the click so the countdown is created on the TestScheduler. A timer
        // created earlier would run on the real clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        click(R.id.btnPayWechat)
        waitFor("QR code") { main.findViewById<View>(R.id.ivQRCode).isShown }
        val no = main.order!!.machineTradeNo
        // Moves the test clock forward by the whole COUNT_DOWN_TIME, in seconds, at once, so every
        // pending tick fires.
        clock.advanceTimeBy(Constant.COUNT_DOWN_TIME, TimeUnit.SECONDS)
        waitFor("order cancelled") { main.order == null && !main.findViewById<View>(R.id.payDialog).isShown }
        // Gives later tests the real computation scheduler again.
        RxJavaPlugins.reset()
        // The order that timed out was never stored.
        assertNull(RealmHelper.getInstance().findOrder(no))
    }

    @Test
    fun freeOrderIsMadeOnConfirm() {
        val frames = ArrayList<SerialPortData>()
        // Collects every SerialPortData posted on the bus, so the make command sent on confirm can
        // be found.
        val bus = RxBus.register(SerialPortData::class.java) { frames.add(it) }
        click(R.id.btnPayFree)
        click(R.id.confirmFree)
        waitFor("make command") { Constant.PRO_MAKE_ORIGINAL_TASTE in frames }
        // Disposed before the checks so the listener does not outlive the test.
        bus.dispose()
        // single throws unless exactly one stored order has the free pay type, so a duplicate
        // order fails here.
        RealmHelper.getInstance().findOrderAll()!!.single { it.payType == Constant.PAY_TYPE_FREE }
        // Passes once the body of some payment upload contains Redeem.
        waitFor("the redeem payment uploaded") { backend.received("payment").any { "Redeem" in it } }
    }

    @Test
    fun pickupCodeOrderIsConfirmedThenMade() {
        // The backend knows code 2468 as two cups of product 10.
        backend.addPickupCode("2468", 10L, 2)
        val frames = ArrayList<SerialPortData>()
        val bus = RxBus.register(SerialPortData::class.java) { frames.add(it) }
        click(R.id.btnPayPickup)
        // A code the backend does not know makes nothing; the keypad stays for another.
        main.findViewById<TextView>(R.id.tvPickup).text = "1357"
        click(R.id.btnPickupConfirm)
        // The check must have been sent exactly once, and the latest dialog closed again, before
        // the keypad is checked.
        waitFor("code refused") { backend.received("pickup/check").size == 1 && !ShadowDialog.getLatestDialog().isShowing }
        assertTrue(main.findViewById<View>(R.id.pickupDialog).isShown)
        main.findViewById<TextView>(R.id.tvPickup).text = "2468"
        click(R.id.btnPickupConfirm)
        waitFor("make command") { Constant.PRO_MAKE_LEMON_TASTE in frames }
        bus.dispose()
        val order = RealmHelper.getInstance().findOrderAll()!!.single { it.payType == Constant.PAY_TYPE_INPUT_PICKUPCODE }
        // The stored order takes its product and cup count from the backend's record of the code.
        assertEquals("10 x2", "${order.productId} x${order.productNum}")
        // Only the accepted code is confirmed with the backend, and only once.
        assertEquals(1, backend.received("pickup/confirm").size)
    }

    @Test
    fun cardSaleGoesThroughThePosApp() {
        // Keys for both ends: the POS private key comes from the test resources, and the POS
        // public key comes from the app's assets as a JWK. The ECDH secret of the POS private key
        // and the app's public key both decrypts the app's request and encrypts the reply.
        val crypto = UtilCrypto()
        val posKey = crypto.loadECPrivateKey(javaClass.classLoader!!.getResourceAsStream("pos_private.key")!!)
        val posJwk = ECKey.Builder(Curve.P_256, crypto.loadECPublicKey(main.assets.open("yippiepos_public_key.key"))).build()
        val secret = crypto.generateECDHSecret(posKey, crypto.loadECPublicKey(main.assets.open("public.key")), "1.0")
        // The POS app reads the request and answers with resultCode; returns the request's TxnID.
        fun sale(resultCode: String): String {
            // Walks the pay screen: card pay, skip the phone step, confirm.
            click(R.id.btnPayKayaaku)
            click(R.id.btnPhoneSkip)
            click(R.id.confirmKayaaku)
            // nextStartedActivityForResult takes the intent off the shadow's list, so each sale
            // reads its own request.
            val started = shadowOf(main).nextStartedActivityForResult
            assertEquals("com.finexuscards.yippiepos.SALES com.finexuscards.yippiepos", "${started.intent.action} ${started.intent.`package`}")
            // The Data extra is a JWE string that decrypts with the shared secret to the JSON
            // request.
            val request = JSONObject(crypto.decryptWithFormatJWE(secret, started.intent.getStringExtra("Data")!!))
            // AmtTxn carries the 4.35 price times 100, as 435.
            assertEquals("STX 435 pos@example.com", "${request["TxnTyp"]} ${request["AmtTxn"]} ${request["Email"]}")
            val txn = request.getString("TxnID")
            // The reply echoes the request's TxnID. ResultCode is the only field that differs
            // between the two sales.
            val reply = JSONObject(mapOf("ResultCode" to resultCode, "RespCd" to "00", "TxnID" to txn, "STAN" to "000123",
                "RRN" to "R1", "AuthIdResp" to "A1", "MRN" to "M1", "PaymentScheme" to "VS")).toString()
            // Encrypted as JWE under the same secret, with DIR using the secret directly as the
            // content key.
            val data = Intent().putExtra("Data", crypto.encryptWithFormatJWE(txn, posJwk.toJSONString(), secret, JWEAlgorithm.DIR, reply))
            // The paid result comes as to a process restarted meanwhile: the helper holds no key yet.
            if (resultCode == "0") KayaakuPaymentHelper::class.java.getDeclaredField("secretKey").apply { isAccessible = true }.set(null, null)
            // Both sales come back with RESULT_OK, so only ResultCode in the payload tells a
            // decline from a payment.
            shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data)
            return txn
        }
        // ResultCode 1 is a decline: the order is cleared, the payment-failed toast shows and
        // nothing is stored under that TxnID.
        val declined = sale("1")
        assertNull(main.order)
        assertEquals(main.getString(R.string.main_payment_failed), ShadowToast.getTextOfLatestToast())
        assertNull(RealmHelper.getInstance().findOrder(declined))
        val paid = sale("0")
        // The paid order is stored with the POS TxnID as its machine trade number.
        assertEquals(paid, RealmHelper.getInstance().findOrder(paid)!!.machineTradeNo)
        // The STAN from the reply is saved in shared preferences.
        assertEquals("000123", SPUtil.getString("LAST_KAYAAKU_STAN", ""))
        // The juicer's status report then gives a fault before any cup: the card payment is voided.
        RxBus.post(MachineStatus(170, 85, firstParam = intArrayOf(3, 221), secondParam = intArrayOf(187, 165),
            callbackParam = intArrayOf(0x0D, 0xE5, 0, 0, 0xFA, 0)))
        // Waits until the void request has been started for a result.
        waitFor("void sent to the POS app") { shadowOf(main).peekNextStartedActivityForResult() != null }
        val void = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals("com.finexuscards.yippiepos.VOID com.finexuscards.yippiepos", "${void.action} ${void.`package`}")
        // The void carries the same amount, 435, as the sale.
        assertEquals("435", JSONObject(crypto.decryptWithFormatJWE(secret, void.getStringExtra("Data")!!))["AmtTxn"])
        // The TxnID of the payment to void is kept under PENDING_VOID_TXN_ID.
        assertEquals(paid, SPUtil.getString("PENDING_VOID_TXN_ID", ""))
    }
}
