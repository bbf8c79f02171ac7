/*
 * Runs activation from a fresh install. MainActivity without stored credentials starts
 * LoginActivity, where a machine number is sent to the backend. An unknown number leaves the
 * settings and the Realm machine record empty and keeps the login page open. A known one stores
 * the machine's id, password and key, finishes the page and lets the main screen request ads for
 * machine id 7.
 */
package com.zenbenor.ofsugarcane

import android.view.View
import android.widget.EditText
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.ui.LoginActivity
import com.zenbenor.ofsugarcane.ui.MainActivity
import com.zenbenor.ofsugarcane.utils.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class LoginTest : KioskTestBase() {
    @Test
    fun noCredentialsOpensLoginWhereOnlyAKnownNumberActivates() {
        backend.addMachine("M001", "7", "pos@example.com", "secret", "key-M001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The intent MainActivity started is reused to build the login page.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        fun typeAndConfirm(machineNo: String) {
            login.findViewById<EditText>(R.id.et_machineNo).setText(machineNo)
            login.findViewById<View>(R.id.btn_confirm).performClick()
        }

        typeAndConfirm("M404")
        // The loading dialog closing marks the end of the failed request.
        waitFor("the unknown number's answer") { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("", SPUtil.getString("machineId", ""))
        assertNull(RealmHelper.getInstance().getMachineInfo())
        assertFalse(login.isFinishing)

        typeAndConfirm("M001")
        waitFor("activation") { login.isFinishing }
        assertEquals("7", SPUtil.getString("machineId", ""))
        assertEquals("key-M001", SPUtil.getString("loyaltyApiKey", ""))
        assertEquals("secret", SPUtil.getString("KAYAAKU_PASSWORD", ""))
        assertEquals("M001", RealmHelper.getInstance().getMachineInfo()?.machineNo)
        // Scans every Robolectric log line for the stored password or key.
        assertFalse("the password and the API key stay out of the log", ShadowLog.getLogs().any { "secret" in it.msg || "key-M001" in it.msg })
        // LoginSucceed lets the main screen go on loading, now for this machine.
        waitFor("the main screen's ads request") { backend.received("ads").any { it.contains("\"7\"") } }
    }
}
