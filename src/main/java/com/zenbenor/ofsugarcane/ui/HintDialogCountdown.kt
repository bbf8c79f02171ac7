/*
 * Counts down on the hint dialog's confirm button: each tick passes the seconds, such as "5s" for
 * period 5, into the confirm_text_count_time string. At zero or below it disposes
 * cancelPayDisposable and hides the dialog and the machine-status container.
 */
package com.zenbenor.ofsugarcane.ui

import android.view.View
import android.widget.RelativeLayout

import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.listener.RxTaskListener
import com.zenbenor.ofsugarcane.utils.RxUtil
import com.zenbenor.ofvb.view.widget.AppTextView

class HintDialogCountdown(private val activity: MainActivity) : RxTaskListener {
    override fun onNext(period: Long) {
        activity.findViewById<View>(R.id.msgHintDialog)
            .findViewById<AppTextView>(R.id.confirmClose)
            .text = activity.getString(R.string.confirm_text_count_time, "${period}s")
        // Unlike the free and Kayaaku countdowns, this one finishes no order and only closes the
        // views.
        if (period <= 0) {
            RxUtil.dispose(activity.cancelPayDisposable)
            activity.findViewById<RelativeLayout>(R.id.rlt_machineStatus)
                .findViewById<View>(R.id.msgHintDialog).visibility = View.GONE
            activity.findViewById<RelativeLayout>(R.id.rlt_machineStatus).visibility = View.GONE
        }
    }
}
