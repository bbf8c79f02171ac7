/*
 * Drives the Kayaaku dialog's cancel countdown. Each tick first checks that the dialog is still
 * visible; if it was closed elsewhere, the tick disposes and clears cancelKayaakuDisposable and
 * returns without touching the text. Otherwise it updates the cancel text, and at zero it also
 * hides the dialog and container and calls setOrderDone(null).
 */
package com.zenbenor.ofsugarcane.ui

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.listener.RxTaskListener
import com.zenbenor.ofsugarcane.utils.RxUtil

class KayaakuDialogCountdown(private val activity: MainActivity) : RxTaskListener {
    override fun onNext(period: Long) {
        if (activity.findViewById<RelativeLayout>(R.id.rlt_machineStatus)
                .findViewById<View>(R.id.kayaakuDetailsDialog)
                .visibility != View.VISIBLE
        ) {
            RxUtil.dispose(activity.cancelKayaakuDisposable)
            // Both exit paths clear the field after disposing, so the activity keeps no reference
            // to a finished countdown.
            activity.cancelKayaakuDisposable = null
            return
        }
        activity.findViewById<View>(R.id.kayaakuDetailsDialog)
            .findViewById<TextView>(R.id.cancelKayaaku)
            .text = activity.getString(R.string.btn_cancel_downcount_text, "$period s")
        if (period <= 0) {
            RxUtil.dispose(activity.cancelKayaakuDisposable)
            activity.cancelKayaakuDisposable = null
            activity.findViewById<RelativeLayout>(R.id.rlt_machineStatus)
                .findViewById<View>(R.id.kayaakuDetailsDialog).visibility = View.GONE
            activity.findViewById<RelativeLayout>(R.id.rlt_machineStatus).visibility = View.GONE
            activity.setOrderDone(null)
        }
    }
}
