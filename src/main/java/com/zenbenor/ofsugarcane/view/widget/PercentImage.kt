/*
 * An image view that reveals only part of its picture. It either shows a left-aligned strip whose
 * width is the percent times the view width, or, in wifi mode, a circle at the bottom centre whose
 * radius steps through five fixed sizes. setPercent stores the fraction, picks the image and
 * background resources, and invalidates so that onDraw clips before the base class draws. The
 * three resource setters only store ids, so they take effect at the next setPercent or
 * setIsWifiConnected call.
 */
package com.zenbenor.ofsugarcane.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

import com.zenbenor.ofsugarcane.R

/**
 * @Description: 进度条
 */
internal class PercentImage @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * These three hold resource ids, and 0 means the attribute was absent. setPercent passes them
     * straight to setImageResource and setBackgroundResource, which show nothing for 0.
     */
    private var mBackgroud: Int = 0
    private var mSrc: Int = 0
    /**
     * Fraction shown, capped at 1 by setPercent. No lower bound is applied.
     */
    private var mPercent: Float = 0f
    private var radius = 12.0f
    private var isWifi: Boolean = false
    private var mErrorRes: Int = 0

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PercentImage)
        mBackgroud = typedArray.getResourceId(R.styleable.PercentImage_percent_bg, 0)
        mSrc = typedArray.getResourceId(R.styleable.PercentImage_percent_src, 0)
        mErrorRes = typedArray.getResourceId(R.styleable.PercentImage_percent_error, 0)
        typedArray.recycle()
        // The error resource is the background from construction until the first setPercent
        // replaces it.
        if (mErrorRes != 0) {
            setBackgroundResource(mErrorRes)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val width = measuredWidth
        val height = measuredHeight
        val path = Path()
        if (isWifi) {
            // The percent is bucketed in steps of 0.2. For example, 0.5 falls under 0.6 and gives
            // an 18 px radius, while anything below 0.2 gives radius 0 and hides the image
            // entirely.
            if (mPercent < 0.2f) {
                path.addCircle(width / 2f, height.toFloat(), 0f, Path.Direction.CCW)
            } else if (mPercent < 0.4f) {
                path.addCircle(width / 2f, height.toFloat(), 10f, Path.Direction.CCW)
            } else if (mPercent < 0.6f) {
                path.addCircle(width / 2f, height.toFloat(), 18f, Path.Direction.CCW)
            } else if (mPercent < 0.8f) {
                path.addCircle(width / 2f, height.toFloat(), 26f, Path.Direction.CCW)
            } else {
                path.addCircle(width / 2f, height.toFloat(), 34f, Path.Direction.CCW)
            }
            // The circle's centre sits on the bottom edge, so only its upper half can be visible.
            canvas.clipPath(path)
        } else {
            path.moveTo(0f, 0f)
            // Rounds the strip width to the nearest pixel. For example, a 200 px width at 0.333
            // gives 66.6 + 0.5 = 67.1, truncated to 67.
            path.lineTo((width * mPercent + 0.5).toInt().toFloat(), 0f)
            path.lineTo((width * mPercent + 0.5).toInt().toFloat(), height.toFloat())
            path.lineTo(0f, height.toFloat())
            path.close()
            canvas.clipPath(path)
        }
        // The clip is set before the drawable is drawn, so only the image is cut. The background
        // is drawn by View before onDraw and stays whole.
        super.onDraw(canvas)
    }

    fun setBackgroud(res: Int) {
        mBackgroud = res
    }

    fun setResource(res: Int) {
        mSrc = res
    }

    fun setmErrorResource(res: Int) {
        mErrorRes = res
    }

    fun setIsWifiConnected(isWifi: Boolean) {
        this.isWifi = isWifi
        // Re-runs setPercent with the stored value so that the resources for the new mode are
        // applied and the view redraws.
        setPercent(mPercent)
    }

    fun setPercent(percent: Float) {
        mPercent = percent
        if (mPercent > 1f) {
            mPercent = 1f
        }
        if (isWifi) {
            setImageResource(mSrc)
            setBackgroundResource(mBackgroud)
        } else {
            // In mobile mode a zero percent removes the image and shows the error resource as the
            // background instead.
            if (mPercent == 0f) {
                setImageResource(0)
                setBackgroundResource(mErrorRes)
            } else {
                setImageResource(mSrc)
                setBackgroundResource(mBackgroud)
            }
        }
        invalidate()
    }
}
