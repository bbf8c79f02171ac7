/*
 * Runs SerialPortService against a simulated juicer on a pseudo-terminal in a temporary folder,
 * and checks the frames the app sends, the status it reads back and what ends up in Realm or at
 * the backend. startJuicer starts the juicer and then the service before each test. stopJuicer
 * tears down every activity in screens, then the service, then the juicer, in that order. Tests
 * that need the main screen call startMain, which clears orders and serves prices for products 9
 * and 10 before opening MainActivity. Frames are compared as hex strings taken from
 * juicer.received().
 */
package com.zenbenor.ofsugarcane

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zenbenor.ofsugarcane.data.bean.MachinePayTypeSwitch
import com.zenbenor.ofsugarcane.data.bean.ProductPrice
import com.zenbenor.ofsugarcane.data.bean.RealmOrder
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.service.SerialPortService
import com.zenbenor.ofsugarcane.ui.MainActivity
import com.zenbenor.ofsugarcane.ui.SettingActivity
import com.zenbenor.ofsugarcane.ui.SettingDetailsActivity
import com.zenbenor.ofsugarcane.utils.SPUtil
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import stubs.device.JuicerStandIn
import java.io.File

/** The juicer controller's jobs through SerialPortService on a pseudo-terminal. */
class SerialPortTest : KioskTestBase() {
    /**
     * JUnit creates the folder before each test and deletes it after, and the juicer keeps its
     * files there.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var juicer: JuicerStandIn
    private lateinit var service: ServiceController<SerialPortService>
    /**
     * Every activity a test builds is added here so stopJuicer can destroy it before the service
     * goes.
     */
    private val screens = mutableListOf<ActivityController<*>>()
    /**
     * The poll frame. Tests wait for it as a sign the port is live, and leave it out when counting
     * the frames that commands send.
     */
    private val poll = "AA550900BBA503DD48"

    @Before
    fun startJuicer() {
        // Clears any scheduler or error handler an earlier test left behind.
        RxJavaPlugins.reset()
        juicer = JuicerStandIn(tmp.newFolder())
        // Points the app's serial device setting at the juicer's terminal before the service is
        // created.
        SPUtil.putString("dev_tty_config_key", juicer.ttySetting())
        // startCommand follows create so the service opens the port as it would on a real start.
        service = Robolectric.buildService(SerialPortService::class.java).create().startCommand(0, 0)
    }

    @After
    fun stopJuicer() {
        screens.forEach { it.pause().stop().destroy() }
        service.destroy()
        // Closing the pty ends the stopped reader's blocked read with an I/O error: keep it from the app's crash handler.
        RxJavaPlugins.setErrorHandler { }
        // Closed last, after the service has been destroyed.
        juicer.close()
    }

    private fun startMain(): MainActivity {
        activate()
        // Realm outlives each test: start with no orders.
        RealmHelper.getInstance().getRealmInstance().run { executeTransaction { it.delete(RealmOrder::class.java) }; close() }
        // Both products get 50 cups and 50 fruit, and a cash price of 8.9.
        backend.setProductPrices((9L..10L).map { ProductPrice(it, cupAmount = 50, lastRefillCupAmount = 50, fruitAmount = 50,
            lastRefillFruitAmount = 50, cashPrice = 8.9) })
        val main = Robolectric.buildActivity(MainActivity::class.java).also { screens += it }.setup().get()
        waitFor("prices") { main.findViewById<View>(R.id.loadingScreen).visibility == View.GONE }
        return main
    }

    /**
     * Checksum rule: the hex frame is split into bytes, and the sum of all bytes but the last,
     * modulo 256, must equal the last. For the bytes 01 02 03, 1 + 2 = 3 matches.
     */
    private fun sumOk(frame: String) = frame.chunked(2).map { it.toInt(16) }.let { it.dropLast(1).sum() % 256 == it.last() }

    @Test
    fun statusReportBecomesTheMainScreenState() {
        // Set before the main screen opens, so the reports it reads carry this value from the
        // start.
        juicer.setRefrigeration(0xFFF6)
        val main = startMain()
        juicer.setStatus(0xD023)
        waitFor("cleaning overlay") {
            main.findViewById<View>(R.id.machineStatusDialog).isShown &&
                main.findViewById<TextView>(R.id.tvMachineStatus).text == main.getString(R.string.main_cleaning)
        }
        assertEquals(main.getString(R.string.main_temperature, "25.0"), main.findViewById<TextView>(R.id.tvTemperature).text)
        // The cleaning status also leads to a clean/record upload.
        waitFor("clean record") { backend.received("clean/record").isNotEmpty() }
        // The fifth report stores the refrigeration reading, a signed 16-bit value in tenths.
        waitFor("temperatures stored") { RealmHelper.getInstance().findTemperature()?.refrigerationTemperature == -1.0 }
    }

    @Test
    fun doorOpenOpensTheSettingsAndDoorClosedFinishesThem() {
        val main = startMain()
        juicer.doorOpen()
        // nextStartedActivity takes the intent off the list. The null-safe calls keep waitFor
        // polling until an intent appears.
        waitFor("settings opened") { shadowOf(main).nextStartedActivity?.component?.className == SettingActivity::class.java.name }
        // Robolectric does not start the activity from the intent, so the test builds
        // SettingActivity itself.
        val setting = Robolectric.buildActivity(SettingActivity::class.java).also { screens += it }.setup().get()
        juicer.doorClosed()
        waitFor("settings finished") { setting.isFinishing }
    }

    @Test
    fun paidOrderIsMadeAndEndedByTheDoneStatus() {
        val main = startMain()
        // A banknote of 10 pays for a product priced 8.9.
        juicer.insertBanknote(10)
        waitFor("make command") { "AA550900885501886E" in juicer.received() }
        // Done when the screen has cleared its order and the only stored order is SUCCESS.
        waitFor("order done", 30) {
            main.order == null && RealmHelper.getInstance().findOrderAll()?.singleOrNull()?.billStatus == "SUCCESS"
        }
        // Exactly one cup was made.
        assertEquals(1, RealmHelper.getInstance().findOrderAll()!!.single().productSuccessNum)
        // RM 10 for RM 8.90: eleven 10-sen coins back (1.0999... times ten, rounded).
        waitFor("change") { "CC660A00CC6601DD0B57" in juicer.received() }
        // The banknote and the coins paid out are stored for the next sync round.
        waitFor("cash flows") {
            RealmHelper.getInstance().findCashFlowAll()!!.map { "${it.type} ${it.uploadStatus}" }.sorted() == listOf("BANKNOTE_RECEIVED 2", "COIN_CHANGE 2")
        }
    }

    @Test
    fun cashOrderFailingBeforeItsCupPaysEverythingBackOnce() {
        val main = startMain()
        juicer.insertBanknote(10)
        waitFor("make command") { "AA550900885501886E" in juicer.received() }
        // A fault status arrives after the make command, before any cup is reported.
        juicer.setStatus(0xE401)
        waitFor("order failed", 30) {
            main.order == null && RealmHelper.getInstance().findOrderAll()?.singleOrNull()?.billStatus == "FAIL_MACHINE_FAULT"
        }
        // Every change-payout frame the juicer has received so far.
        fun changes() = juicer.received().filter { it.startsWith("CC660A00CC6601DD") }
        waitFor("change") { changes().isNotEmpty() }
        // Waits three more seconds so a second payout, if one were sent, would be seen.
        val end = System.currentTimeMillis() + 3000
        waitFor("later frames") { System.currentTimeMillis() > end }
        // RM 10 back in one payout of a hundred 10-sen coins.
        assertEquals(listOf("CC660A00CC6601DD64B0"), changes())
    }

    @Test
    fun thePortIsClosedOnARestartAndOnDestroy() {
        // Resolves the terminal's path so it can be matched against this process's open
        // descriptors.
        val device = File("/dev/" + juicer.ttySetting()).canonicalPath
        // Counts the entries in /proc/self/fd that resolve to the device. runCatching counts a
        // descriptor that cannot be resolved during the scan as not matching.
        fun open() = File("/proc/self/fd").listFiles()!!.count { runCatching { it.canonicalPath == device }.getOrDefault(false) }
        assertEquals(2, open())
        service.startCommand(0, 0)
        // A second startCommand keeps the count at two, so the restart leaves no extra descriptor
        // open.
        assertEquals(2, open())
        service.destroy()
        // Destroy closes every descriptor on the device.
        assertEquals(0, open())
    }

    @Test
    fun freeOrderOfTwoLemonCupsMakesBothThenTakesTheNext() {
        // Only the free pay type is switched on.
        RealmHelper.getInstance().savePayType(MachinePayTypeSwitch(freeSwitch = "ON"))
        val main = startMain()
        val lemon = "AA5509008855DD884A"
        fun freeOrder() = listOf(R.id.btnPayFree, R.id.confirmFree).forEach { main.findViewById<View>(it).performClick() }
        // Picks the second product and raises the cup count once, for two cups.
        listOf(R.id.btnProduct2, R.id.btnCupPlus).forEach { main.findViewById<View>(it).performClick() }
        freeOrder()
        fun made() = juicer.received().count { it == lemon }
        // Needs at least two lemon frames, the order cleared, and a single SUCCESS order with two
        // cups made.
        waitFor("both cups made", 40) {
            main.order == null && made() >= 2 &&
                RealmHelper.getInstance().findOrderAll()?.singleOrNull()?.run { "$billStatus $productSuccessNum" } == "SUCCESS 2"
        }
        // A second free order, placed after the first has ended, must send another lemon frame.
        val before = made()
        freeOrder()
        waitFor("the next order made") { made() > before }
    }

    @Test
    fun faultsAreRecordedAndUploaded() {
        val main = startMain()
        juicer.fault(0xE50D)
        // The fault must be stored with uploadStatus true and also be seen at the backend's fault
        // endpoint.
        waitFor("AL48 stored and uploaded") {
            RealmHelper.getInstance().findMachineFaultAll()!!.any { it.faultCode == "AL48" && it.uploadStatus == true } &&
                backend.received("fault").any { "AL48" in it }
        }
        // From here the juicer stops answering, which should lead the app to show and upload Z002.
        juicer.setSilent(true)
        waitFor("Z002 after five silent polls", 20) {
            "Z002" in main.findViewById<TextView>(R.id.tvErrorCode).text && backend.received("fault").any { "Z002" in it }
        }
    }

    @Test
    fun commandCenterButtonsSendTheirFrames() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingDetailsActivity::class.java).putExtra("type", 7)
        val page = Robolectric.buildActivity(SettingDetailsActivity::class.java, intent).also { screens += it }.setup().get()
        // Ready once the buttons exist and the port is polling, so startup frames fall before the
        // count below.
        waitFor("command center") { page.findViewById<View>(R.id.btn_set_time) != null && poll in juicer.received() }
        // The change amount the dispense button sends.
        page.findViewById<EditText>(R.id.et_change_amount).setText("15")
        // The expected frame prefix for each button, in click order. The bytes after each prefix
        // are checked only by sumOk.
        val frames = listOf(
            R.id.btn_make_original to "AA55090088550188", R.id.btn_make_lemon to "AA5509008855DD88",
            R.id.btn_take_cup to "AA5509008855BB88", R.id.btn_open_banknote to "CC660900DD4402BB",
            R.id.btn_close_banknote to "CC660900DD4401BB", R.id.btn_open_coin_only to "CC660900DD4412BB",
            R.id.btn_dispense_change to "CC660A00CC6601DD0F", R.id.btn_open_credit_card to "CC660B00CC7701DD0000",
            R.id.btn_close_credit_card to "CC660900CC7702DD", R.id.btn_product_make_succeed to "CC660900CC7703DD",
            R.id.btn_product_make_fail to "CC660900CC7704DD", R.id.btn_set_clean_cup_num to "AA550B0001AA42001400",
            R.id.btn_set_clean_minute to "AA550B0001AA4400F000", R.id.btn_set_clean_time1 to "AA550C0001AA4600010000",
            R.id.btn_set_clean_time2 to "AA550C0001AA4900081E1E", R.id.btn_set_time to "AA55100001AA3800"
        )
        val before = juicer.received().size
        // Clicks every button in list order. The set-time button is clicked last.
        frames.forEach { page.findViewById<View>(it.first).performClick() }
        // The set-time frame is expected last, so its arrival marks the end of the run.
        waitFor("all frames", 40) { juicer.received().any { it.startsWith("AA55100001AA3800") } }
        // Keeps only the frames received after the clicks, without the poll frame.
        val sent = juicer.received().drop(before).filter { it != poll }
        assertEquals(frames.size, sent.size)
        // zip pairs the frames by position, so they must arrive in click order. The frame itself
        // is the failure message.
        sent.zip(frames).forEach { (frame, expected) -> assertTrue(frame, frame.startsWith(expected.second) && sumOk(frame)) }
    }
}
