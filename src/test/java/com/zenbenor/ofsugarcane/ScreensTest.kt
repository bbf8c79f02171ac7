/*
 * Opens the splash, settings and settings-detail screens under Robolectric and checks that their
 * layouts load and a few controls behave. The exit dialog cancels, and each detail page type from
 * 0 to 7 shows its fragment. On the command-center page, a change amount of 300 is refused with a
 * large toast and no coin-change frame is sent.
 */
package com.zenbenor.ofsugarcane

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zenbenor.ofsugarcane.data.bean.SerialPortData
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.ui.SettingActivity
import com.zenbenor.ofsugarcane.ui.SettingDetailsActivity
import com.zenbenor.ofsugarcane.ui.SplashActivity
import com.zenbenor.ofsugarcane.utils.RxBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ScreensTest : KioskTestBase() {
    @Test
    fun splashAndSettingsOpenWithTheirLayouts() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The version label ends in the version name after its last space.
        assertEquals("1.0.6", setting.findViewById<TextView>(R.id.tv_versionName).text.toString().substringAfterLast(' ').trim())
        setting.findViewById<View>(R.id.btn_exitApp).performClick()
        val exit = ShadowDialog.getLatestDialog()
        assertEquals(setting.getString(R.string.exit_hint_text), exit.findViewById<TextView>(R.id.tv_details).text.toString())
        // Cancel closes the exit dialog and leaves the app running.
        exit.findViewById<View>(R.id.btn_cancel).performClick()
        assertFalse(exit.isShowing)
    }

    @Test
    fun everySettingsPageOpens() {
        // The page type goes in the intent extra "type". Each page counts as ready once the
        // fragment in flt_root has a view.
        for (type in 0..7) {
            val intent = Intent(RuntimeEnvironment.getApplication(), SettingDetailsActivity::class.java).putExtra("type", type)
            val activity = Robolectric.buildActivity(SettingDetailsActivity::class.java, intent).setup().get()
            waitFor("page $type") { activity.supportFragmentManager.findFragmentById(R.id.flt_root)?.view != null }
            assertNotNull(activity.findViewById<View>(R.id.flt_root))
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun aChangeAmountOverOneByteIsRefusedInAToastOfItsSize() {
        val frames = ArrayList<SerialPortData>()
        val bus = RxBus.register(SerialPortData::class.java) { frames.add(it) }
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingDetailsActivity::class.java).putExtra("type", 7)
        val page = Robolectric.buildActivity(SettingDetailsActivity::class.java, intent).setup().get()
        waitFor("command center") { page.findViewById<View>(R.id.btn_dispense_change) != null }
        // 300 does not fit in one byte, whose range is 0 to 255.
        page.findViewById<EditText>(R.id.et_change_amount).setText("300")
        page.findViewById<View>(R.id.btn_dispense_change).performClick()
        // Runs the queued main-thread work so any frame or toast that was posted exists before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        bus.dispose()
        // === compares by identity with the Constant frame object, not by equals.
        assertTrue(frames.none { it === Constant.MACHINE_COIN_CHANGE })
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Enter a valid jiao amount"))
        // 40 dp, two pixels each on this screen.
        val text = (ShadowToast.getLatestToast().view as ViewGroup).getChildAt(0) as TextView
        assertEquals(80f, text.textSize, 0.5f)
    }
}
