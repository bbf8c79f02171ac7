/*
 * Runs the test dialog's cancel countdown, writing the seconds left into its cancelFree button on
 * each tick. At zero or below it disposes and clears cancelTestDisposable, hides the dialog and
 * the machine-status container, and drops the current order by setting it to null instead of
 * calling setOrderDone.
 */
package com.zenbenor.ofsugarcane.ui

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.listener.RxTaskListener
import com.zenbenor.ofsugarcane.utils.RxUtil

class TestDialogCountdown(private val activity: MainActivity) : RxTaskListener {
    override fun onNext(period: Long) {
        activity.findViewById<View>(R.id.testDetailsDialog)
            .findViewById<TextView>(R.id.cancelFree)
            .text = activity.getString(R.string.btn_cancel_downcount_text, "$period s")
        if (period <= 0) {
            RxUtil.dispose(activity.cancelTestDisposable)
            activity.cancelTestDisposable = null
            activity.findViewById<RelativeLayout>(R.id.rlt_machineStatus)
                .findViewById<View>(R.id.testDetailsDialog).visibility = View.GONE
            activity.findViewById<RelativeLayout>(R.id.rlt_machineStatus).visibility = View.GONE
            activity.order = null
        }
    }
}
