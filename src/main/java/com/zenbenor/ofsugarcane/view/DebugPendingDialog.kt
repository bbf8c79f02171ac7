/*
 * Shows an AlertDialog listing how many payment, sales and refund uploads the NetworkRetryManager
 * reports as pending, with buttons to re-read the counts or start a retry of every pending upload.
 * show inflates the layout, finds the labels and buttons, builds the dialog, fills the labels and
 * then displays it. updateSummary is the only place the summary is read and written into the
 * views. It also enables Retry All only while items are pending. A manual retry is followed by one
 * automatic re-read three seconds later.
 */
package com.zenbenor.ofsugarcane.view

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.NetworkRetryManager

/**
 * Dialog to show pending uploads for debugging
 */
class DebugPendingDialog(
    private val context: Context,
    private val retryManager: NetworkRetryManager
) {
    fun show() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_debug_pending, null)

        val tvPendingPayments = view.findViewById<TextView>(R.id.tvPendingPayments)
        val tvPendingSales = view.findViewById<TextView>(R.id.tvPendingSales)
        val tvPendingRefunds = view.findViewById<TextView>(R.id.tvPendingRefunds)
        val tvTotalPending = view.findViewById<TextView>(R.id.tvTotalPending)
        val btnRetryAll = view.findViewById<Button>(R.id.btnRetryAll)
        val btnRefresh = view.findViewById<Button>(R.id.btnRefresh)

        // Close is the dialog's own negative button; Refresh and Retry All come from the inflated
        // layout, so pressing them never dismisses the dialog.
        val dialog = AlertDialog.Builder(context)
            .setTitle("Pending Uploads")
            .setView(view)
            .setNegativeButton("Close") { d, _ -> d.dismiss() }
            .create()

        // Initial data load
        updateSummary(tvPendingPayments, tvPendingSales, tvPendingRefunds, tvTotalPending, btnRetryAll)

        btnRefresh.setOnClickListener {
            updateSummary(tvPendingPayments, tvPendingSales, tvPendingRefunds, tvTotalPending, btnRetryAll)
        }

        btnRetryAll.setOnClickListener {
            MyLog.e(Constant.TAG, "Manual retry triggered from debug dialog")
            // The retry call is not awaited. The labels are re-read once, 3000 ms later, and show
            // whatever getPendingSummary returns at that moment.
            retryManager.retryAllPendingUploads()

            // Refresh after a delay to show updated data
            Handler().postDelayed({
                // Handler() binds to the calling thread's looper, here the main thread running the
                // click listener, so this update runs on the UI thread.
                updateSummary(tvPendingPayments, tvPendingSales, tvPendingRefunds, tvTotalPending, btnRetryAll)
            }, 3000)
        }

        dialog.show()
    }

    /**
     * Gets the views as parameters because show keeps them only as locals.
     */
    private fun updateSummary(
        tvPendingPayments: TextView,
        tvPendingSales: TextView,
        tvPendingRefunds: TextView,
        tvTotalPending: TextView,
        btnRetryAll: Button
    ) {
        val summary = retryManager.getPendingSummary()

        tvPendingPayments.text = "Payments: ${summary.payments}"
        tvPendingSales.text = "Sales: ${summary.sales}"
        tvPendingRefunds.text = "Refunds: ${summary.refunds}"
        tvTotalPending.text = "Total: ${summary.total}"

        // Enable/disable retry button based on pending items
        btnRetryAll.isEnabled = summary.hasPending
    }
}
