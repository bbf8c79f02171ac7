/*
 * Ticks the free-order dialog countdown: each period rewrites the cancel button's text with the
 * seconds left. When period reaches zero it disposes cancelFreeDisposable, hides the dialog and
 * its machine-status container, and finishes the order with setOrderDone(null).
 */
package com.zenbenor.ofsugarcane.ui

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.listener.RxTaskListener
import com.zenbenor.ofsugarcane.utils.RxUtil

class FreeDialogCountdown(private val activity: MainActivity) : RxTaskListener {
    override fun onNext(period: Long) {
        activity.findViewById<View>(R.id.freeDetailsDialog)
            .findViewById<TextView>(R.id.cancelFree)
            .text = activity.getString(R.string.btn_cancel_downcount_text, "$period s")
        // Using <= means a negative tick also ends the countdown.
        if (period <= 0) {
            RxUtil.dispose(activity.cancelFreeDisposable)
            activity.findViewById<RelativeLayout>(R.id.rlt_machineStatus)
                .findViewById<View>(R.id.freeDetailsDialog).visibility = View.GONE
            activity.findViewById<RelativeLayout>(R.id.rlt_machineStatus).visibility = View.GONE
            activity.setOrderDone(null)
        }
    }
}
