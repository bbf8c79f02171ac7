/*
 * Base for the app's activities: onCreate places the subclass's contentView() into the shared
 * activity_base frame, writes title() into the bar and wires the back button to finish().
 * Subclasses implement both, and onCreate calls each once, in that order. One field holds the
 * current loading dialog, which is closed again in onDestroy. Every touch release writes the
 * current time through SPUtil under "is_machine_idle".
 */
package com.zenbenor.ofsugarcane.ui.base

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.utils.SPUtil
import com.zenbenor.ofsugarcane.view.BaseDialog

import java.util.Date

abstract class BaseActivity : AppCompatActivity() {

    private var dialog: Dialog? = null

    abstract fun contentView(): View
    abstract fun title(): String

    /**
     * Each call builds a new dialog and overwrites the field, so dismissLoadingDialog only reaches
     * the latest one.
     */
    fun showLoadingDialog() {
        dialog = BaseDialog(this@BaseActivity, R.style.dialog_loading)
        dialog?.setContentView(R.layout.dialog_view)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    fun dismissLoadingDialog() {
        dialog?.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before the findViewById calls. setTitle, setShowTitle and setShowBackBtn also
        // depend on it having run.
        setContentView(R.layout.activity_base)
        findViewById<FrameLayout>(R.id.contentView).addView(contentView())
        findViewById<TextView>(R.id.bar_title).text = title()
        initEvent()
    }

    private fun initEvent() {
        findViewById<ImageView>(R.id.bar_back).setOnClickListener {
            finish()
        }
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.bar_title).text = title
    }

    fun setShowTitle(isShow: Boolean) {
        // False gives GONE, so the hidden bar takes no layout space.
        findViewById<RelativeLayout>(R.id.titleRoot).visibility = when (isShow) {
            true -> { View.VISIBLE }
            else -> { View.GONE }
        }
    }

    fun setShowBackBtn(isShow: Boolean) {
        findViewById<ImageView>(R.id.bar_back).visibility = when(isShow) {
            true -> { View.VISIBLE }
            else -> { View.GONE }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_UP counts, so a tap or swipe records one timestamp in epoch milliseconds. A
        // null event fails the check and still goes to super.
        if (ev?.action == MotionEvent.ACTION_UP) {
            SPUtil.putLong("is_machine_idle", Date().time)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Closes any dialog still showing when the activity is destroyed; with none shown this
        // does nothing.
        dismissLoadingDialog()
    }
}
