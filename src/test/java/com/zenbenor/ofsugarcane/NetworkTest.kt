/*
 * Covers two network cases. In the first, a price is submitted on the settings page while the
 * backend is down; the stored price and the page must stay as they were once the loading dialog
 * closes. In the second, mobile signal data arrives on a wifi connection. Each level
 * NetworkMonitor reports is recorded, and all must equal the first, which must be above zero.
 */
package com.zenbenor.ofsugarcane

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import com.zenbenor.ofsugarcane.data.bean.ProductPrice
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.ui.SettingDetailsActivity
import com.zenbenor.ofsugarcane.utils.NetworkMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo

class NetworkTest : KioskTestBase() {
    @Test
    fun withTheServerDownASubmitEndsInOnErrorAndNothingIsStored() {
        activate()
        // Stored directly, so the page opens with a single price row for product 9.
        RealmHelper.getInstance().updateProductPrice(ProductPrice(9L, cashPrice = 4.0))
        val page = Robolectric.buildActivity(SettingDetailsActivity::class.java,
            SettingDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), 0)).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the price row") { list.childCount == 1 }
        list.getChildAt(0).findViewById<EditText>(R.id.et_productPrice).setText("6")
        // Stopped after the row is shown and the new price typed, so only the submit meets a
        // stopped backend.
        backend.stop()

        page.findViewById<View>(R.id.submitProductPrice).performClick()
        val loading = ShadowDialog.getLatestDialog()
        // The dialog closing is the sign that the failed request ended.
        waitFor("the failed request to end") { !loading.isShowing }
        // The price stays at 4.0, not the 6 typed in.
        assertEquals(4.0, RealmHelper.getInstance().findProductPriceById(9L)!!.cashPrice, 0.0)
        assertFalse(page.isFinishing)
    }

    @Test
    fun aMobileSignalLeavesTheWifiLevelAlone() {
        val app = RuntimeEnvironment.getApplication()
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).run { setActiveNetworkInfo(wifi); setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi) }
        // An RSSI of -50 is expected to give a wifi level above zero.
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setRssi(-50) })
        val levels = ArrayList<Int>()
        NetworkMonitor(app, object : NetworkMonitor.NetworkChangeCallback {
            override fun onNetworkChanged(networkType: Int, signalLevel: Int) { levels += signalLevel }
        }).startMonitoring()
        // A mobile signal update arrives after monitoring has started, and any level it causes
        // must match the wifi one.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSignalStrength(SignalStrength())
        shadowOf(Looper.getMainLooper()).idle()
        // The first level comes from wifi, and every later report must equal it.
        assertTrue(levels.toString(), levels.isNotEmpty() && levels[0] > 0 && levels.all { it == levels[0] })
    }
}
