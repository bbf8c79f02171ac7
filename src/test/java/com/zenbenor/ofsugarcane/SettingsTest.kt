/*
 * Checks the settings screens under Robolectric. The price page sends accepted prices to the
 * backend and Realm, and the sell, argument and ad switches are stored and read by MainActivity.
 * Exit stops KioskGuardianService, and the version check hands the download to DownloadApkService.
 * openPage builds SettingDetailsActivity from newIntent and waits for its fragment's view. The
 * download tests install the DownloadCursor shadow and drive the recorded DownloadManager request
 * by hand, setting its sizes and status while the service polls it.
 */
package com.zenbenor.ofsugarcane

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zenbenor.ofsugarcane.data.bean.Ads
import com.zenbenor.ofsugarcane.data.bean.BannerData
import com.zenbenor.ofsugarcane.data.bean.Event
import com.zenbenor.ofsugarcane.data.bean.ProductPrice
import com.zenbenor.ofsugarcane.data.bean.VersionInfo
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.service.DownloadApkService
import com.zenbenor.ofsugarcane.service.KioskGuardianService
import com.zenbenor.ofsugarcane.ui.MainActivity
import com.zenbenor.ofsugarcane.ui.SettingActivity
import com.zenbenor.ofsugarcane.ui.SettingDetailsActivity
import com.zenbenor.ofsugarcane.utils.RxBus
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.util.concurrent.TimeUnit

class SettingsTest : KioskTestBase() {
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds the detail page for a type and waits until the fragment in flt_root has a view, so
     * its fields can be read at once.
     */
    private fun openPage(type: Int): SettingDetailsActivity {
        val page = Robolectric.buildActivity(SettingDetailsActivity::class.java,
            SettingDetailsActivity.newIntent(app, type)).setup().get()
        waitFor("page $type") { page.supportFragmentManager.findFragmentById(R.id.flt_root)?.view != null }
        return page
    }

    /**
     * Extensions so a page's run block can click a view or read its selection state by id.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.selected(id: Int) = findViewById<View>(id).isSelected

    @Test
    fun pricesTypedInTheRowsReachTheBackendAndRealmUnlessRefused() {
        activate()
        // A row as the price fetch stores it: made by Gson, which leaves the texts at their defaults.
        RealmHelper.getInstance().updateProductPrice(Gson().fromJson("{\"productId\":9,\"cashPrice\":8.4,\"promoPrice\":7.9,\"cupAmount\":70}", ProductPrice::class.java))
        // Waits for the list to lay out its single row. It returns the texts of the price, promo
        // price and cup amount fields, in that order.
        fun shown(page: Activity): List<String> {
            val list = page.findViewById<RecyclerView>(R.id.recyclerView)
            waitFor("the price row") { list.childCount == 1 }
            return listOf(R.id.et_productPrice, R.id.et_promoPrice, R.id.et_cupAmount).map { list.getChildAt(0).findViewById<EditText>(it).text.toString() }
        }
        val page = openPage(0)
        // cashPrice 8.4 shows as 8.40 while promoPrice stays 7.9, so the two fields are formatted
        // differently.
        assertEquals(listOf("8.40", "7.9", "70"), shown(page))
        val row = page.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        // Writes into the row's EditTexts directly, without focus or key events.
        fun type(id: Int, text: String) = row.findViewById<EditText>(id).setText(text)

        // A price of 0 is refused with a toast, and nothing is sent.
        type(R.id.et_productPrice, "0")
        page.click(R.id.submitProductPrice)
        assertEquals(app.getString(R.string.product_price_not_expression), ShadowToast.getTextOfLatestToast())

        type(R.id.et_productPrice, "5.5")
        type(R.id.et_promoPrice, "4.5")
        type(R.id.et_cupAmount, "30")
        page.click(R.id.submitProductPrice)
        // The accepted submit finishes the page.
        waitFor("the prices saved") { page.isFinishing }
        // Only the accepted submit was sent.
        val sent = backend.received("product/price").single().let { JsonParser.parseString(it).asJsonArray[0].asJsonObject }
        // The first element of the sent array carries the typed cash and promo prices.
        assertEquals(5.5, sent["cashPrice"].asDouble, 0.0)
        assertEquals(4.5, sent["promoPrice"].asDouble, 0.0)
        val saved = RealmHelper.getInstance().findProductPriceById(9L)!!
        // The typed price is saved as qrCodePrice as well.
        assertEquals(5.5, saved.qrCodePrice, 0.0)
        assertEquals(4.5, saved.promoPrice, 0.0)
        assertEquals(30, saved.cupAmount)
        // A freshly opened page shows the saved values in the same formats.
        assertEquals(listOf("5.50", "4.5", "30"), shown(openPage(0)))
    }

    @Test
    fun sellSwitchesAndOtherArgumentsAreStoredAndReadByTheMainScreen() {
        activate()
        // Two products, so stopping one still leaves the other on sale.
        backend.setProductPrices(listOf(ProductPrice(9L, cashPrice = 4.5), ProductPrice(10L, cashPrice = 5.5)))
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        fun shown(id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE
        waitFor("both products") { shown(R.id.btnProduct1) && shown(R.id.btnProduct2) }
        // Juice 1 stopped on the settings page: back on the main screen only juice 2 is sold.
        screen.pause()
        // Tapping rlt_sell1 toggles juice 1's switch, and the submit stores it.
        openPage(3).run { click(R.id.rlt_sell1); click(R.id.submitSellSetting) }
        screen.resume()
        assertTrue(!shown(R.id.btnProduct1) && shown(R.id.btnProduct2) && !main.isStopSell())
        // Stopping juice 2 as well means nothing is on sale, and isStopSell turns true.
        openPage(3).run { click(R.id.rlt_sell2); click(R.id.submitSellSetting) }
        assertTrue("the main screen reads the keys as Constant.kt means them (true: stop selling)", main.isStopSell())
        // A reopened page shows both sell images as selected.
        openPage(3).run { assertTrue(selected(R.id.imgSell1) && selected(R.id.imgSell2)) }

        waitFor("the temperature shown") { main.findViewById<View>(R.id.tvTemperature).visibility == View.VISIBLE }
        // Toggles the show-temperature switch and stores it.
        openPage(4).run { click(R.id.rlt_showTemp); click(R.id.submitArguments) }
        waitFor("the temperature hidden") { main.findViewById<View>(R.id.tvTemperature).visibility == View.GONE }
        // Only the temperature switch changed; restart and change stay selected.
        openPage(4).run { assertTrue(selected(R.id.imgRestart) && !selected(R.id.imgShowTemp) && selected(R.id.imgChange)) }
    }

    @Test
    fun adSwitchesAreStoredShownAgainAndAppliedOnTheMainScreensReturn() {
        activate()
        backend.setProductPrices(listOf(ProductPrice(9L, cashPrice = 4.5)))
        // The backend serves a 10-byte video ad and a one-byte banner image.
        backend.setAds(listOf(Ads("v1", adsUrl = backend.putFile("v1.mp4", ByteArray(10)), statusId = 1, adsType = "video")))
        backend.setBanners(listOf(BannerData(url = backend.putFile("b1.png", byteArrayOf(1)))))
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val placeholder = screen.get().findViewById<View>(R.id.tvAdPlaceholder)
        val banner = screen.get().findViewById<LinearLayout>(R.id.lltBanner)
        // Waits until the video is fetched, the placeholder is hidden and one banner view has been
        // added.
        waitFor("the video ad and the banner", 30) {
            backend.received("files/v1.mp4").isNotEmpty() && placeholder.visibility == View.GONE && banner.childCount == 1
        }
        screen.pause()
        val page = openPage(6)
        // Toggles the banner and popup ads and submits, which finishes the page at once.
        page.run { click(R.id.rlt_bannerAd); click(R.id.rlt_popupAd); click(R.id.submitAds) }
        assertTrue(page.isFinishing)
        screen.resume()
        assertEquals(View.VISIBLE, placeholder.visibility)
        screen.pause()
        openPage(6).run {
            // The stored switches show banner and popup on, and video and splash off.
            assertTrue(selected(R.id.imgBannerAd) && selected(R.id.imgPopupAd))
            assertFalse(selected(R.id.imgVideoAd) || selected(R.id.imgSplashAd))
            // Turns the banner off again. The banner view empties once the main screen is resumed.
            click(R.id.rlt_bannerAd); click(R.id.submitAds)
        }
        screen.resume()
        waitFor("the banner gone") { banner.childCount == 0 }
    }

    @Test
    fun exitStopsTheKioskGuardianToo() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.click(R.id.btn_exitApp)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        // Drains the stopped-service list, since exiting may stop more than one service.
        val stopped = generateSequence { shadowOf(app).nextStoppedService?.component?.className }.toList()
        assertTrue(stopped.toString(), KioskGuardianService::class.java.name in stopped)
    }

    @Test
    @Config(shadows = [DownloadCursor::class])
    fun anEqualVersionIsLatestAndANewerOneIsDownloadedWithProgress() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The same version code and name as the app's 1.0.6, with a one-byte apk.
        backend.setVersion(106, "1.0.6", "", "app-1.0.6.apk", ByteArray(1))
        setting.click(R.id.llt_checkNewVersion)
        // The latest-version dialog has an OK button and no title, and the new-version dialog has
        // a title. That difference tells the two apart.
        waitFor("the latest-version dialog") {
            ShadowDialog.getLatestDialog().run { isShowing && findViewById<View>(R.id.btn_ok) != null && findViewById<View>(R.id.title) == null }
        }

        // 4000 bytes, so progress can be checked at a quarter.
        backend.setVersion(107, "1.0.7", "fixes", "app-1.0.7.apk", ByteArray(4000) { it.toByte() })
        setting.click(R.id.llt_checkNewVersion)
        waitFor("the new-version dialog") { ShadowDialog.getLatestDialog().findViewById<View>(R.id.title) != null }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btn_ok).performClick()

        // The dialog starts the service; Robolectric's DownloadManager only records the request, so
        // the test fetches the file and reports the progress in its place.
        val intent = generateSequence { shadowOf(setting).nextStartedService }
            .first { it.component?.className == DownloadApkService::class.java.name }
        // Built from the intent the dialog started, with onStartCommand called directly.
        val service = Robolectric.buildService(DownloadApkService::class.java, intent).create().get()
        service.onStartCommand(intent, 0, 1)
        // The request the service enqueued, reached through the shadows.
        val request = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(0))
        assertTrue(request.destination.toString().endsWith("/app-1.0.7.apk"))
        // Fetched from the backend at the request's URI, so the real size can be set.
        val apk = URL(request.uri.toString()).readBytes()
        request.totalSize = apk.size.toLong()
        // 1000 of 4000 bytes is 25%. The progress bar takes the raw byte count.
        request.bytesSoFar = 1000
        val progress = dialog.findViewById<ProgressBar>(R.id.progressBar)
        val percent = dialog.findViewById<TextView>(R.id.downProgree)
        waitFor("a quarter downloaded") { progress.progress == 1000 && percent.text == "25%" }
        // OK stays disabled while the download runs.
        assertFalse(dialog.findViewById<Button>(R.id.btn_ok).isEnabled)
        request.bytesSoFar = apk.size.toLong()
        request.status = DownloadManager.STATUS_SUCCESSFUL
        waitFor("the download done") { percent.text == "100%" && dialog.findViewById<Button>(R.id.btn_ok).isEnabled }
        assertEquals(app.getString(R.string.download_done), dialog.findViewById<TextView>(R.id.downStatusText).text)
        // The service stops itself after the successful status.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    @Config(shadows = [DownloadCursor::class])
    fun aDownloadEndsOnItsStatusAndClosesItsCursors() {
        val clock = TestScheduler()
        // Installed before the service is created, so its polling runs on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val intent = Intent(app, DownloadApkService::class.java).putExtra("version_info", VersionInfo("app-1.0.8.apk", backend.url() + "files/app-1.0.8.apk"))
        val service = Robolectric.buildService(DownloadApkService::class.java, intent).create().get()
        service.onStartCommand(intent, 0, 1)
        val request = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(0))
        // Advances one second at a time and runs the main looper after each tick, so the work each
        // tick posts is handled before the next.
        fun seconds(n: Int) = repeat(n) { clock.advanceTimeBy(1, TimeUnit.SECONDS); shadowOf(Looper.getMainLooper()).idle() }
        // Still pending, its size not known: the service waits on, past ten seconds.
        request.totalSize = -1
        request.status = DownloadManager.STATUS_PENDING
        // After fifteen seconds pending with an unknown size, the service is still running.
        seconds(15)
        assertFalse(shadowOf(service).isStoppedBySelf)
        request.status = DownloadManager.STATUS_SUCCESSFUL
        seconds(1)
        // Gives later tests the real computation scheduler again.
        RxJavaPlugins.reset()
        assertTrue(shadowOf(service).isStoppedBySelf)
        // At least one cursor for each of the 16 seconds polled, and every one of them closed.
        assertTrue(DownloadCursor.cursors.size >= 16 && DownloadCursor.cursors.all { it.isClosed })
    }

    @Test
    fun aClosedSettingsPageTakesNoLaterFinishEvent() {
        // Built and then destroyed before the event is posted. The page must stay unfinished, so
        // its bus subscription ends with the activity.
        val page = Robolectric.buildActivity(SettingDetailsActivity::class.java, SettingDetailsActivity.newIntent(app, 3)).setup()
        page.pause().stop().destroy()
        RxBus.post(Event.FinishSettingDetailsActivity())
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(page.get().isFinishing)
    }
}

/** Robolectric's download cursor answers getInt for the status only and getLong for the sizes; a device's getInt for all three, which the service reads so. */
@Implements(DownloadManager::class)
class DownloadCursor : ShadowDownloadManager() {
    @Implementation
    public override fun query(query: DownloadManager.Query): Cursor {
        val columns = arrayOf(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_STATUS)
        // Robolectric's own cursor over the requests it recorded for this query.
        val rows = super.query(query)
        return MatrixCursor(columns).apply {
            while (rows.moveToNext()) addRow(columns.map {
                // Status is the one column read with getInt, and toLong makes it a Long like the
                // two sizes.
                if (it == DownloadManager.COLUMN_STATUS) rows.getInt(rows.getColumnIndex(it)).toLong() else rows.getLong(rows.getColumnIndex(it))
            })
        }.also { cursors += it }
    }

    companion object {
        /**
         * Every cursor this shadow has handed out, kept so a test can check that each one was
         * closed.
         */
        val cursors = ArrayList<Cursor>()
    }
}
