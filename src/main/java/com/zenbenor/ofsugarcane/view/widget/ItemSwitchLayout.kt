package com.zenbenor.ofsugarcane.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

/**
 * The sale switch of a product-price row: a label (android:text) and a switch. Checked stands for
 * ProductPrice.saleSwitch "ON".
 */
class ItemSwitchLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val switch = Switch(context)

    var isChecked: Boolean
        get() = switch.isChecked
        set(value) {
            switch.isChecked = value
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Only android:text is requested, so index 0 of the typed array is that attribute. The
        // array is recycled as soon as the label has its text.
        val typedArray = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        val label = TextView(context)
        label.text = typedArray.getText(0)
        typedArray.recycle()
        // The 10 px right padding keeps the label text off the switch.
        label.setPadding(0, 0, 10, 0)
        addView(label)
        addView(switch)
    }

    /** Called with the new state when the user (or isChecked) changes it. */
    fun setOnCheckedChangeListener(listener: (Boolean) -> Unit) {
        switch.setOnCheckedChangeListener { _, checked -> listener(checked) }
    }
}
