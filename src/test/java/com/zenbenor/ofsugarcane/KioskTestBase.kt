package com.zenbenor.ofsugarcane

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.zenbenor.ofsugarcane.utils.SPUtil
import com.zenbenor.ofsugarcane.utils.ToastUtil
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.backend.BackendStandIn

/** Starts the backend stand-in and points the app's settings at it. */
@RunWith(RobolectricTestRunner::class)
abstract class KioskTestBase {
    lateinit var backend: BackendStandIn

    @Before
    fun startBackend() {
        ShadowLog.stream = System.out
        backend = BackendStandIn(0)
        SPUtil.putString("api_base_url", backend.url())
        SPUtil.putString("loyalty_base_url", backend.url())
        // Robolectric's Toast.makeText has no view, which ToastUtil resizes: give its shared toast one, as on the device.
        val app = RuntimeEnvironment.getApplication()
        // The field is static, hence set(null). Renaming it in ToastUtil breaks every test at
        // setup.
        ToastUtil::class.java.getDeclaredField("toast").apply { isAccessible = true }
            .set(null, Toast(app).apply { view = LinearLayout(app).apply { addView(TextView(app)) } })
    }

    @After
    fun stopBackend() {
        backend.stop()
    }

    /** Stores the credentials an activated machine has, and the machine on the backend. */
    fun activate(machineNo: String = "M001") {
        backend.addMachine(machineNo, "7", "pos@example.com", "secret", "key-$machineNo")
        SPUtil.putString("machineNo", machineNo)
        SPUtil.putString("machineId", "7")
        SPUtil.putString("KAYAAKU_EMAIL", "pos@example.com")
        SPUtil.putString("KAYAAKU_PASSWORD", "secret")
        SPUtil.putString("loyaltyApiKey", "key-$machineNo")
    }

    /** Runs the main looper (the app's timers and requests run on real threads) until the condition holds. */
    fun waitFor(what: String, seconds: Int = 10, condition: () -> Boolean) {
        // The deadline is wall-clock time, because the app's work runs on real threads outside the
        // looper.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            // Each pass runs whatever the app's threads have posted to the main looper since the
            // last one.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            // The short sleep gives the background threads time between checks.
            Thread.sleep(20)
        }
    }
}
