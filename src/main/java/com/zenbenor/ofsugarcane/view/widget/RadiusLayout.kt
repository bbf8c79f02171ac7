/*
 * A RelativeLayout that rounds its four corners. It draws its children into an offscreen layer,
 * then erases each corner's outer region with a DST_OUT paint. The radius comes from the
 * RadiusImageView styleable's radius attribute in pixels. A radius of 0, which is also the default
 * when the attribute is absent, makes every corner helper draw nothing. Each helper builds a
 * closed path bounded by two edges of the view and a quarter arc of a 2r by 2r oval. Filling that
 * path clears the pixels outside the curve, and restore then composites the trimmed layer onto the
 * real canvas.
 */
package com.zenbenor.ofsugarcane.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout

import com.zenbenor.ofsugarcane.R

/**
 *
 * @ClassName: RadiusLayout
 * [view] [RelativeLayout]
 * @Description: 圆角布局
 */
class RadiusLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    private val roundPaint: Paint
    private val mRadius: Int

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadiusImageView)
        mRadius = typedArray.getDimensionPixelSize(R.styleable.RadiusImageView_radius, 0)
        typedArray.recycle()
        roundPaint = Paint()
        roundPaint.isAntiAlias = true
        roundPaint.style = Paint.Style.FILL
        // DST_OUT keeps the destination only where the paint is not drawn, so filling a corner
        // path makes those layer pixels transparent.
        roundPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    override fun dispatchDraw(canvas: Canvas?) {
        if (canvas != null) {
            // The layer isolates the children's pixels. Without it, DST_OUT would also punch holes
            // in whatever the parent had already drawn beneath this view.
            canvas.saveLayer(RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat()), Paint(), Canvas.ALL_SAVE_FLAG)
        }
        super.dispatchDraw(canvas)
        // With a null canvas, no layer is saved and no corners are cut.
        if (canvas != null) {
            drawTopLeft(canvas)
            drawTopRight(canvas)
            drawBottomLeft(canvas)
            drawBottomRight(canvas)
            // Pops the layer saved above, blending the rounded result back onto the canvas.
            canvas.restore()
        }
    }

    /**
     * 左上角
     * @param canvas Canvas
     */
    private fun drawTopLeft(canvas: Canvas) {
        if (mRadius > 0) {
            val path = Path()
            path.moveTo(0f, mRadius.toFloat())
            path.lineTo(0f, 0f)
            path.lineTo(mRadius.toFloat(), 0f)
            // With r = 12, the oval spans 0,0 to 24,24. The arc starts at -90°, the top point
            // (12,0), and sweeps -90° to 180°, the left point (0,12). The close returns to (0,12),
            // leaving the sliver between the corner and the curve.
            path.arcTo(RectF(0f, 0f, (mRadius * 2).toFloat(), (mRadius * 2).toFloat()), -90f, -90f)
            path.close()
            canvas.drawPath(path, roundPaint)
        }

    }

    /**
     * 右上角
     * @param canvas Canvas
     */
    private fun drawTopRight(canvas: Canvas) {
        if (mRadius > 0) {
            val width = width
            val path = Path()
            path.moveTo((width - mRadius).toFloat(), 0f)
            path.lineTo(width.toFloat(), 0f)
            path.lineTo(width.toFloat(), mRadius.toFloat())
            // The arc starts at 0°, the right point (width, r), which is where the last lineTo
            // ended, and sweeps back to the top point (width - r, 0).
            path.arcTo(RectF((width - mRadius * 2).toFloat(), 0f, width.toFloat(), (mRadius * 2).toFloat()), 0f, -90f)
            path.close()
            canvas.drawPath(path, roundPaint)
        }

    }

    /**
     * 左下角
     * @param canvas Canvas
     */
    private fun drawBottomLeft(canvas: Canvas) {
        if (mRadius > 0) {
            val height = height
            val path = Path()
            path.moveTo(0f, (height - mRadius).toFloat())
            path.lineTo(0f, height.toFloat())
            path.lineTo(mRadius.toFloat(), height.toFloat())
            // The arc runs from 90°, the bottom point (r, height), through to 180°, the left point
            // (0, height - r).
            path.arcTo(RectF(0f, (height - mRadius * 2).toFloat(), (mRadius * 2).toFloat(), height.toFloat()), 90f, 90f)
            path.close()
            canvas.drawPath(path, roundPaint)
        }
    }

    /**
     * 右下角
     * @param canvas Canvas
     */
    private fun drawBottomRight(canvas: Canvas) {
        if (mRadius > 0) {
            val height = height
            val width = width
            val path = Path()
            path.moveTo((width - mRadius).toFloat(), height.toFloat())
            path.lineTo(width.toFloat(), height.toFloat())
            path.lineTo(width.toFloat(), (height - mRadius).toFloat())
            // The arc runs from 0°, the right point (width, height - r), to 90°, the bottom point
            // (width - r, height).
            path.arcTo(RectF((width - mRadius * 2).toFloat(), (height - mRadius * 2).toFloat(), width.toFloat(), height.toFloat()), 0f, 90f)
            path.close()
            canvas.drawPath(path, roundPaint)
        }
    }
}
