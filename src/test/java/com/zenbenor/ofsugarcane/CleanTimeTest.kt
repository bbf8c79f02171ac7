/*
 * Drives the clean-time settings page through its wheel picker popup. It checks both the stored
 * MachineCleanTime record and the serial frames posted on RxBus. pick opens the popup from a time
 * field, drags each wheel with synthetic touch events and presses finish, which writes the chosen
 * time into that field. Submitting saves the four values and sends four SerialPortData frames,
 * collected by a bus subscription registered before the page is built.
 */
package com.zenbenor.ofsugarcane

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zenbenor.ofsugarcane.data.bean.SerialPortData
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.ui.SettingDetailsActivity
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.view.wheellib.WheelView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The clean-time page: times picked on the wheels, saved and sent to the controller. */
class CleanTimeTest : KioskTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Reads the wheels from the most recent popup in hour, minute, second order, so the popup must
     * already be open.
     */
    private fun wheels() = shadowOf(app).latestPopupWindow.contentView.let { v ->
        listOf(R.id.hour, R.id.minute, R.id.second).map { v.findViewById<WheelView>(it) }
    }

    /** Drags each wheel up by the given number of items, then confirms. */
    private fun pick(field: TextView, vararg items: Int) {
        field.performClick()
        // Zero counts are skipped, so pick(field, 20) moves only the hour wheel and leaves the
        // rest at zero.
        wheels().zip(items.toList()).filter { it.second > 0 }.forEach { (wheel, n) ->
            val y = 1000f
            // One item's height is taken as twice the text size in pixels. For n = 8 the finger
            // moves up eight such heights from y = 1000.
            val to = y - n * (wheel.textSize * wheel.resources.displayMetrics.density * 2).toInt()
            val t = SystemClock.uptimeMillis()
            // A press, a move 50 ms later, a second move at 400 ms to the same spot, then the
            // release there: the finger rests 350 ms before lifting.
            listOf(Triple(MotionEvent.ACTION_DOWN, 0, y), Triple(MotionEvent.ACTION_MOVE, 50, to),
                Triple(MotionEvent.ACTION_MOVE, 400, to), Triple(MotionEvent.ACTION_UP, 400, to)).forEach { (action, dt, at) ->
                wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, 10f, at, 0))
            }
        }
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.finish).performClick()
    }

    @Test
    fun cleanTimesChosenOnTheWheelsAreSavedAndSentToTheMachine() {
        val frames = ArrayList<SerialPortData>()
        val bus = RxBus.register(SerialPortData::class.java) { frames.add(it) }
        // Index 2 opens the page with the clean-time fields.
        val page = Robolectric.buildActivity(SettingDetailsActivity::class.java, SettingDetailsActivity.newIntent(app, 2)).setup().get()
        waitFor("clean-time page") { page.supportFragmentManager.findFragmentById(R.id.flt_root)?.view != null }
        val first = page.findViewById<TextView>(R.id.tv_firstClean)
        pick(first, 8, 6, 1)
        // Eight hour items are expected to read as 08, six minute items as 30 and one second item
        // as 15.
        assertEquals("08:30:15", first.text.toString())
        // Reopened, the picker starts from the time shown.
        first.performClick()
        // Reopening must preselect the items that produced the time shown.
        waitFor("preselected") { wheels().map { it.currentItem } == listOf(8, 6, 1) }
        shadowOf(app).latestPopupWindow.dismiss()
        pick(page.findViewById(R.id.tv_secondClean), 20)
        page.findViewById<EditText>(R.id.et_cupNum).setText("300")
        page.findViewById<EditText>(R.id.et_minuteNum).setText("90")
        page.findViewById<View>(R.id.submitCleanTime).performClick()
        with(RealmHelper.getInstance().findMachineCleanTime()!!) {
            // Cups, minutes and both times are stored as entered.
            assertEquals("300 90 08:30:15 20:00:00", "$autoCleanByCupNum $autoCleanByMinute $autoCleanTime1 $autoCleanTime2")
        }
        waitFor("frames sent") { frames.size == 4 }
        bus.dispose()
        // Low byte first, then the check byte (sum of the frame mod 256).
        fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }
        // Only the first and third of the four frames are compared byte for byte.
        assertArrayEquals(bytes(0xAA, 0x55, 0x0B, 0, 1, 0xAA, 0x42, 0, 0x2C, 0x01, 0x24), frames[0].byteArray)
        assertArrayEquals(bytes(0xAA, 0x55, 0x0C, 0, 1, 0xAA, 0x46, 0, 8, 30, 15, 0x31), frames[2].byteArray)
    }
}
