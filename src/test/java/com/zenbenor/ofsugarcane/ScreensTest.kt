package com.zenbenor.ofsugarcane

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zenbenor.ofsugarcane.ui.SettingActivity
import com.zenbenor.ofsugarcane.ui.SettingDetailsActivity
import com.zenbenor.ofsugarcane.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

class ScreensTest : KioskTestBase() {
    @Test
    fun splashAndSettingsOpenWithTheirLayouts() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("1.0.6", setting.findViewById<TextView>(R.id.tv_versionName).text.toString().substringAfterLast(' ').trim())
        setting.findViewById<View>(R.id.btn_exitApp).performClick()
        val exit = ShadowDialog.getLatestDialog()
        assertEquals(setting.getString(R.string.exit_hint_text), exit.findViewById<TextView>(R.id.tv_details).text.toString())
        exit.findViewById<View>(R.id.btn_cancel).performClick()
        assertFalse(exit.isShowing)
    }

    @Test
    fun everySettingsPageOpens() {
        for (type in 0..7) {
            val intent = Intent(RuntimeEnvironment.getApplication(), SettingDetailsActivity::class.java).putExtra("type", type)
            val activity = Robolectric.buildActivity(SettingDetailsActivity::class.java, intent).setup().get()
            waitFor("page $type") { activity.supportFragmentManager.findFragmentById(R.id.flt_root)?.view != null }
            assertNotNull(activity.findViewById<View>(R.id.flt_root))
        }
    }
}
