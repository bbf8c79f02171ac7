package com.zenbenor.ofsugarcane.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.Shape
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.listener.RxTaskListener
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.RxUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Inline phone number input panel.
 *
 * Usage:
 * ```kotlin
 * val phoneInput = PhoneNumberInputView(
 *         context = this,
 *         container = phoneNumberContainer,
 *         onDismiss = { phoneNumber ->
 *              // phoneNumber is the region code plus digits typed by user (empty if skipped)
 *         }
 *     )
 * phoneInput.show()
 * ```
 *
 * The view manages its own 60-second countdown. When the timer expires the
 * panel is dismissed automatically (phoneNumber will be empty string).
 */
class PhoneNumberInputView(
    private val context: Context,
    /** The view that contains the phone number input panel */
    private val container: View,
    /** Called when the user taps Enter, Skip, or when the panel times out */
    private val onDismiss: (phoneNumber: String) -> Unit
) {

    companion object {
        private const val TAG = "PhoneNumberInputView"

        /** Supported region codes */
        val REGION_CODES: List<String> = listOf("+60")

        /** Maximum digits the user may enter after the region code */
        private const val MAX_DIGITS = 11
    }

    // ── Internal state ─────────────────────────────────────────────────────
    private var countdownDisposable: Disposable? = null

    /** Digits the user has entered (stored without region code) */
    private val enteredDigits = StringBuilder()

    private var selectedRegionCode: String = REGION_CODES[0]

    // ── Views ──────────────────────────────────────────────────────────────
    private val panelView: View = container.findViewById<View>(R.id.phoneNumberInputStatus)
    private val digitStrip: LinearLayout = panelView.findViewById(R.id.lltDigitStrip)
    private val spinner: Spinner = panelView.findViewById(R.id.spinnerRegionCode)

    // Slot TextViews built once and reused
    private val slots = mutableListOf<TextView>()

    private val tvSkipButton: TextView? = panelView.findViewById(R.id.btnPhoneSkip)

    // ── Initialise ─────────────────────────────────────────────────────────
    init {
        buildDigitStrip()
        bindSpinner()
        bindKeypad()
        bindActionButtons()

        // Safety: make sure the root container is positioned for the overlay to work
        val parentView = container.parent
        if (parentView !is ViewGroup) {
            MyLog.e(TAG, "⚠ Container parent is not a ViewGroup – panel may not display correctly")
        }

        // Start hidden
        container.visibility = View.GONE
        panelView.visibility = View.GONE
    }

    // ── Public API ──────────────────────────────────────────────────────────

    fun show() {
        MyLog.e(TAG, "📱 Showing phone number input panel")
        // Each show() starts from no digits and the first region code, so input from an earlier
        // session never leaks into the next callback.
        enteredDigits.clear()
        selectedRegionCode = REGION_CODES[0]
        spinner.setSelection(0)
        refreshStrip()

        container.visibility = View.VISIBLE
        panelView.visibility = View.VISIBLE
        // The panel may share its parent with sibling views; raising it keeps it drawn on top of
        // them.
        panelView.bringToFront()
        startCountdown()
    }

    fun hide() {
        stopCountdown()
        container.visibility = View.GONE
        panelView.visibility = View.GONE
    }

    fun isVisible(): Boolean = panelView.visibility == View.VISIBLE

    // ── Countdown ───────────────────────────────────────────────────────────

    private fun startCountdown() {
        // Disposes any running countdown first so a repeated show() never leaves two timers firing
        // onDismiss.
        stopCountdown()
        // Counts down to zero on the main thread; the tick at 0 hides the panel and reports an
        // empty number, the same result as Skip.
        countdownDisposable = RxUtil.rxCountDown(1, 60, TimeUnit.SECONDS, object : RxTaskListener {
            override fun onNext(period: Long) {
                tvSkipButton?.text = "Skip (${period}s)"
                // Only the zero tick dismisses; earlier ticks just relabel the Skip button.
                if (period <= 0) {
                    MyLog.e(TAG, "⏰ Phone input timed out — auto-skipping")
                    hide()
                    onDismiss.invoke("") // timed-out → no phone number
                }
            }
        }, AndroidSchedulers.mainThread())
    }

    private fun stopCountdown() {
        RxUtil.dispose(countdownDisposable)
        countdownDisposable = null
    }

    // ── Digit strip ─────────────────────────────────────────────────────────

    /**
     * Builds the row of [MAX_DIGITS] underlined slot TextViews.
     * Each call to [refreshStrip] fills in the entered digits.
     */
    private fun buildDigitStrip() {
        digitStrip.removeAllViews()
        slots.clear()

        val slotMarginPx = dpToPx(4)

        // One slot per allowed digit (11), each given an equal share of the strip's width by
        // weight 1 with a 0 width.
        repeat(MAX_DIGITS) {
            val slot = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1f
                ).apply {
                    marginStart = slotMarginPx
                    marginEnd = slotMarginPx
                }
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                textSize = 18f
                setTextColor(context.resources.getColor(R.color.black))
                background = buildUnderlineDrawable()
                setPadding(0, 0, 0, dpToPx(4))
            }
            slots.add(slot)
            digitStrip.addView(slot)
        }
    }

    /** Draws an underline beneath each slot */
    private fun buildUnderlineDrawable(): LayerDrawable {
        val bg = GradientDrawable().apply { setColor(Color.TRANSPARENT) }
        val line = GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            setStroke(dpToPx(2), context.resources.getColor(R.color.color_e83c17))
        }
        val layer = LayerDrawable(arrayOf(bg, line))
        // Inset the line drawable so only the bottom border is visible
        layer.setLayerInset(1, 0, dpToPx(999), 0, 0)
        // Only the bottom-border ShapeDrawable is used; the layered bg/line drawable built above
        // is discarded.
        return LayerDrawable(arrayOf(buildBottomBorderDrawable()))
    }

    /** Returns a ShapeDrawable that draws only a bottom-border line */
    private fun buildBottomBorderDrawable(): ShapeDrawable {
        return ShapeDrawable(
            object : Shape() {
                override fun draw(canvas: Canvas, paint: Paint) {
                    paint.color = context.resources.getColor(R.color.color_e83c17)
                    paint.strokeWidth = dpToPx(2).toFloat()
                    paint.style = Paint.Style.STROKE
                    // A ShapeDrawable with no intrinsic size gets width and height from the slot's
                    // bounds, so the line sits on the slot's bottom edge and spans its full width.
                    canvas.drawLine(0f, height, width, height, paint)
                }
            }
        )
    }

    // ── Spinner ─────────────────────────────────────────────────────────────

    private fun bindSpinner() {
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, REGION_CODES)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Index maps straight into REGION_CODES because the adapter is built from the same
                // list.
                selectedRegionCode = REGION_CODES[position]
                MyLog.e(TAG, "Region selected: $selectedRegionCode")
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    // ── Keypad ───────────────────────────────────────────────────────────────

    private fun bindKeypad() {
        val digitButtons = listOf(
            R.id.btn1 to "1",
            R.id.btn2 to "2",
            R.id.btn3 to "3",
            R.id.btn4 to "4",
            R.id.btn5 to "5",
            R.id.btn6 to "6",
            R.id.btn7 to "7",
            R.id.btn8 to "8",
            R.id.btn9 to "9",
            R.id.btn0 to "0"
        )

        digitButtons.forEach { (viewId, digit) ->
            panelView.findViewById<View>(viewId)?.setOnClickListener {
                addDigit(digit)
            }
        }

        panelView.findViewById<View>(R.id.btnBackspace)?.setOnClickListener {
            removeLastDigit()
        }
    }

    // ── Action buttons ───────────────────────────────────────────────────────

    private fun bindActionButtons() {
        panelView.findViewById<View>(R.id.btnPhoneSkip)?.setOnClickListener {
            MyLog.e(TAG, "📱 Phone input skipped")
            hide()
            onDismiss.invoke("")
        }

        panelView.findViewById<View>(R.id.btnPhoneEnter)?.setOnClickListener {
            val phone = enteredDigits.toString()
            // An Enter with no digits is reported as "" rather than a bare region code, so callers
            // see empty for every no-number outcome.
            if (phone.isEmpty()) {
                MyLog.e(TAG, "⚠ No digits entered – treating as skip")
                hide()
                onDismiss.invoke("")
                return@setOnClickListener
            }
            // Region code is prepended only here; enteredDigits never holds it. Example: "+60"
            // with "123456789" gives "+60123456789".
            val fullNumber = "$selectedRegionCode$phone"
            MyLog.e(TAG, "📱 Phone submitted: $fullNumber")
            hide()
            onDismiss.invoke(fullNumber)
        }
    }

    // ── Digit management ────────────────────────────────────────────────────

    private fun addDigit(digit: String) {
        // Caps input at MAX_DIGITS so every digit has a slot in the strip; extra presses are
        // ignored.
        if (enteredDigits.length >= MAX_DIGITS) return
        // Prevent leading zero in the digit part
        if (digit == "0" && enteredDigits.isEmpty()) return
        enteredDigits.append(digit)
        refreshStrip()
    }

    private fun removeLastDigit() {
        // Backspace on an empty entry does nothing rather than failing in deleteCharAt.
        if (enteredDigits.isEmpty()) return
        enteredDigits.deleteCharAt(enteredDigits.length - 1)
        refreshStrip()
    }

    private fun refreshStrip() {
        // Slots past the entered length are cleared so a backspace removes the digit from the
        // display too.
        slots.forEachIndexed { index, slot ->
            slot.text = if (index < enteredDigits.length) enteredDigits[index].toString() else ""
        }

        // A leading zero is not allowed, so dim and disable the 0 key while nothing is entered
        panelView.findViewById<View>(R.id.btn0)?.let { btn0 ->
            btn0.isEnabled = enteredDigits.isNotEmpty()
            // Keeps the 0 key in step with addDigit, which refuses a leading zero; the key is
            // disabled and dimmed at 0.3 until one digit exists.
            btn0.alpha = if (enteredDigits.isEmpty()) 0.3f else 1f
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private fun dpToPx(dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
