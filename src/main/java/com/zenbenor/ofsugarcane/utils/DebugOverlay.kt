package com.zenbenor.ofsugarcane.utils

import android.app.Activity
import android.widget.Toast
import com.zenbenor.ofsugarcane.data.bean.NuSale
import com.zenbenor.ofsugarcane.data.bean.RealmOrder
import com.zenbenor.ofsugarcane.data.config.Constant

/**
 * Debug output for orders, sales and payments: logged and shown as a long toast. Callers show it
 * only while SP "DEBUG_MODE_ENABLED" is true, and call it on the main thread.
 */
object DebugOverlay {

    fun showRealmOrder(activity: Activity, order: RealmOrder) = showQuick(activity, order.toString())

    /**
     * Each sale goes on its own line. An empty list still shows an empty toast.
     */
    fun showNuSaleList(activity: Activity, sales: List<NuSale>) =
        showQuick(activity, sales.joinToString("\n"))

    fun showQuick(activity: Activity, text: String) {
        MyLog.e(Constant.TAG, "DEBUG: $text")
        // The log line is written even when the toast is skipped for a finishing activity.
        if (!activity.isFinishing) {
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
        }
    }
}
