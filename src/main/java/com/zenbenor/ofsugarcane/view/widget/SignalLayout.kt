/*
 * A centred horizontal row, built in code, holding a PercentImage followed by a TextView.
 * Attributes supply separate icon and background resources for wifi mode and mobile mode, plus a
 * mobile error icon, text, text size, colour and a starting percent. setIsWifiConnected copies the
 * matching resource set into the PercentImage and has it redraw at its current percent. The icon
 * setters forward straight to the PercentImage without a redraw. They also do not change the
 * fields here, so a later setIsWifiConnected restores the attribute resources.
 */
package com.zenbenor.ofsugarcane.view.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.zenbenor.ofsugarcane.R

/**
 *
 * @ClassName: SignalLayout
 * [view] [LinearLayout]
 * @Description: wifi
 */
class SignalLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private var signalIconBg: Int = 0
    private var signalIcon: Int = 0
    private var signalErrorIcon: Int = 0
    private var wifiIconBg: Int = 0
    private var wifiIcon: Int = 0
    private var signalTypeText: String? = null
    private var signalTextSize: Int = 0
    private var signalTextColor: Int = 0
    private var signalPercent: Float = 0.toFloat()
    /**
     * Never read from attributes, so the layout always starts in mobile mode.
     */
    private var isWifi: Boolean = false

    private lateinit var textView: TextView
    private lateinit var percentImage: PercentImage

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SignalLayout)
        // An absent icon is 0, which PercentImage passes on as "no resource".
        signalIconBg = typedArray.getResourceId(R.styleable.SignalLayout_signalIconBg, 0)
        signalIcon = typedArray.getResourceId(R.styleable.SignalLayout_signalIcon, 0)
        signalErrorIcon = typedArray.getResourceId(R.styleable.SignalLayout_signalErrorIcon, 0)
        wifiIconBg = typedArray.getResourceId(R.styleable.SignalLayout_wifiIconBg, 0)
        wifiIcon = typedArray.getResourceId(R.styleable.SignalLayout_wifiIcon, 0)
        signalTypeText = typedArray.getString(R.styleable.SignalLayout_signalTypeText)
        // A pixel size, set on the text in pixels. The default is 30.
        signalTextSize = typedArray.getDimensionPixelSize(R.styleable.SignalLayout_signalTextSize, 30)
        // The default is an opaque grey.
        signalTextColor = typedArray.getColor(R.styleable.SignalLayout_signalTextColor, 0xFF999999.toInt())
        signalPercent = typedArray.getFloat(R.styleable.SignalLayout_signalPercent, 0f)
        typedArray.recycle()
        // Must come after every attribute is read, because initView pushes these fields into the
        // children.
        initView()
    }

    private fun initView() {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER
        // The same params object is given to both children.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        percentImage = PercentImage(context)
        percentImage.layoutParams = params
        // percentImage must be assigned before this call, since setIsWifiConnected dereferences
        // it. The mode is applied first, and then the attribute percent replaces the 0 percent
        // that the mode switch re-applied.
        setIsWifiConnected(isWifi)
        setSignalPercent(signalPercent)
        addView(percentImage)

        textView = TextView(context)
        textView.layoutParams = params
        // The attribute text is assigned, but the view stays hidden until setSignalText is called
        // with non-empty text.
        textView.text = signalTypeText
        textView.setPadding(10, 0, 0, 0)
        textView.setTextColor(signalTextColor)
        // The attribute was read as a pixel size, so it is applied in pixel units.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, signalTextSize.toFloat())
        textView.visibility = View.GONE
        addView(textView)
    }

    /**
     * 设置文本颜色
     * @param color Int
     */
    fun setSignalTextColot(color: Int) {
        textView.setTextColor(color)
    }

    /**
     * 设置文本大小
     * @param textSize Float
     */
    fun setSignalTextSize(textSize: Float) {
        // The textSize property interprets its value in sp, unlike the pixel units used at
        // construction.
        textView.textSize = textSize
    }

    /**
     * 设置文本
     * @param text String
     */
    fun setSignalText(text: String) {
        textView.text = text
        // Both null-free empty text and "" hide the view, so it takes no room in the row.
        textView.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
    }

    /**
     * 设置是否联网
     * @param isWifi Boolean
     */
    fun setIsWifiConnected(isWifi: Boolean) {
        this.isWifi = isWifi
        // The wifi branch leaves the error resource untouched. PercentImage ignores it in wifi
        // mode anyway.
        if (isWifi) {
            percentImage.setBackgroud(wifiIconBg)
            percentImage.setResource(wifiIcon)
        } else {
            percentImage.setmErrorResource(signalErrorIcon)
            percentImage.setResource(signalIcon)
            percentImage.setBackgroud(signalIconBg)
        }
        // Called last so that PercentImage picks its image and background from the resources just
        // set.
        percentImage.setIsWifiConnected(isWifi)
    }

    /**
     * 设置百分比
     * @param percent Float
     */
    fun setSignalPercent(percent: Float) {
        // PercentImage caps values above 1 and redraws.
        percentImage.setPercent(percent)
    }

    /**
     * 设置移动背景
     * @param resBg Int
     */
    fun setSignalIconBgRes(resBg: Int) {
        // This overwrites whichever mode is current, not only mobile, and it is shown only after
        // the next percent or mode change.
        percentImage.setBackgroud(resBg)
    }

    /**
     * 设置移动icon
     * @param res Int
     */
    fun setSignalIconRes(res: Int) {
        percentImage.setResource(res)
    }

    /**
     * 设置移动错误icon
     * @param res Int
     */
    fun setSignalIconErrorRes(res: Int) {
        percentImage.setmErrorResource(res)
    }
}
