/*
 * Listens for connectivity changes through NetworkMonitor and re-sends locally stored pending
 * payments, sales, refunds and transactions through MainModel. Once a connection is back, it waits
 * RETRY_DELAY_MS before starting. All retry work runs on one main-looper Handler. A cycle posts
 * payments at once, then sales, refunds and transactions at 500, 1000 and 1500 ms, and clears the
 * shared isRetrying flag at 2500 ms. That flag keeps cycles from overlapping. getPendingSummary
 * reads the same four pending lists to report their counts.
 */
package com.zenbenor.ofsugarcane.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.model.MainModel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 网络重试管理器
 * 网络恢复后自动重试所有待上传数据
 */
class NetworkRetryManager(
    private val context: Context,
    private val mainModel: MainModel
) {
    
    /**
     * Held so stopMonitoring can stop the same instance; it is null before startMonitoring and
     * after stopMonitoring.
     */
    private var networkMonitor: NetworkMonitor? = null
    /**
     * Every retry step and the delayed network-change trigger run on the main thread, so the Realm
     * lookups and upload calls start there.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * getAndSet makes the check and the claim a single step, so only one caller can start a cycle
     * even when calls come from several threads.
     */
    private val isRetrying = AtomicBoolean(false)
    
    // 重试间隔（毫秒）
    private val RETRY_DELAY_MS = 3000L
    
    // 最大重试次数
    private val MAX_RETRIES_PER_SESSION = 3
    
    /**
     * 启动网络监听和自动重试
     */
    fun startMonitoring() {
        MyLog.e(Constant.TAG, "📡 Starting network retry manager")
        
        // The callback also receives a signal level, but only the network type decides whether a
        // retry is queued.
        networkMonitor = NetworkMonitor(context, object : NetworkMonitor.NetworkChangeCallback {
            override fun onNetworkChanged(networkType: Int, signalLevel: Int) {
                handleNetworkChange(networkType)
            }
        }).also { it.startMonitoring() }
    }
    
    /**
     * 停止监听
     */
    fun stopMonitoring() {
        MyLog.e(Constant.TAG, "📡 Stopping network retry manager")
        networkMonitor?.stopMonitoring()
        networkMonitor = null
        // Drops every pending delayed retry step, including a cycle already in progress, whose
        // completion step would have reset isRetrying: reset it here.
        handler.removeCallbacksAndMessages(null)
        isRetrying.set(false)
    }
    
    /**
     * 处理网络状态变化
     */
    private fun handleNetworkChange(networkType: Int) {
        // Losing the network posts nothing, but a retry queued by an earlier change still fires;
        // retryAllPendingUploads then rechecks connectivity and returns.
        if (networkType == NetUtils.NETWORK_NONE) {
            MyLog.e(Constant.TAG, "📡 Network lost - retry manager paused")
            // 网络断开，暂不重试
        } else {
            MyLog.e(Constant.TAG, "📡 Network available - checking for pending uploads")
            // 延迟一段时间后再重试
            handler.postDelayed({
                retryAllPendingUploads()
            }, RETRY_DELAY_MS)
        }
    }
    
    /**
     * 重试所有待上传数据
     */
    fun retryAllPendingUploads() {
        // Checked before the gate is claimed, so an offline call leaves isRetrying false and a
        // later call can still run.
        if (!NetUtils.isNetworkAvailable(context)) {
            MyLog.e(Constant.TAG, "⚠️ Cannot retry - no network connection")
            return
        }
        
        // Returns the previous value: true means another cycle holds the flag, so this call
        // returns without posting anything.
        if (isRetrying.getAndSet(true)) {
            MyLog.e(Constant.TAG, "⚠️ Retry already in progress")
            return
        }
        
        MyLog.e(Constant.TAG, "🔄 Starting retry of all pending uploads")
        
        // The offsets of the later steps count from when this block runs, not from the call.
        // Example: if the block runs at time t, payments run at t, sales at t+500, refunds at
        // t+1000, transactions at t+1500, and the flag clears at t+2500.
        handler.post {
            try {
                // 1. 重试待上传的支付记录
                retryPendingPayments()
                
                // 2. 重试待上传的销售记录
                handler.postDelayed({
                    retryPendingSales()
                }, 500)
                
                // 3. 重试待上传的退款记录
                handler.postDelayed({
                    retryPendingRefunds()
                }, 1000)
                
                // 4. 重试待上传的交易记录
                handler.postDelayed({
                    retryPendingTransactions()
                }, 1500)
                
                // 重试完成
                handler.postDelayed({
                    // The flag is cleared on a timer, not when uploads finish, so a new cycle can
                    // begin while earlier uploads are still running.
                    isRetrying.set(false)
                    MyLog.e(Constant.TAG, "✓ Retry cycle completed")
                }, 2500)
                
            } catch (e: Exception) {
                MyLog.e(Constant.TAG, "❌ Error during retry: ${e.message}")
                isRetrying.set(false)
            }
        }
    }
    
    /**
     * 重试待上传的支付记录
     */
    private fun retryPendingPayments() {
        // The !! throws a NullPointerException if RealmHelper has no instance.
        val pendingPayments = RealmHelper.getInstance()!!.findAllPendingPayments()
        
        if (pendingPayments.isEmpty()) {
            MyLog.e(Constant.TAG, "✓ No pending payments to retry")
            return
        }
        
        MyLog.e(Constant.TAG, "🔄 Retrying ${pendingPayments.size} pending payments")
        
        // Makes one upload call per payment, with no callback, so this class never sees the
        // results.
        pendingPayments.forEach { nuPayment ->
            MyLog.e(Constant.TAG, "📤 Retrying payment: ${nuPayment.transactionId}")
            mainModel.uploadPaymentToServer(nuPayment)
        }
    }
    
    /**
     * 重试待上传的销售记录
     */
    private fun retryPendingSales() {
        val pendingSales = RealmHelper.getInstance()!!.findAllPendingSales()
        
        if (pendingSales.isEmpty()) {
            MyLog.e(Constant.TAG, "✓ No pending sales to retry")
            return
        }
        
        // 按交易号分组
        val groupedSales = pendingSales.groupBy { it.transactionId }
        
        MyLog.e(Constant.TAG, "🔄 Retrying ${groupedSales.size} sale transactions")
        
        groupedSales.forEach { (transactionId, sales) ->
            MyLog.e(Constant.TAG, "📤 Retrying ${sales.size} sales for: $transactionId")
            
            // Copies the group into an ArrayList for the call; the callback only logs the outcome
            // and does not touch the stored rows here.
            mainModel.uploadSaleListToServer(ArrayList(sales)) { success ->
                if (success) {
                    MyLog.e(Constant.TAG, "✓ Successfully uploaded sales for: $transactionId")
                } else {
                    MyLog.e(Constant.TAG, "❌ Failed to upload sales for: $transactionId (will retry later)")
                }
            }
        }
    }
    
    /**
     * 重试待上传的退款记录
     */
    private fun retryPendingRefunds() {
        val pendingRefunds = RealmHelper.getInstance()!!.findAllPendingRefunds()
        
        if (pendingRefunds.isEmpty()) {
            MyLog.e(Constant.TAG, "✓ No pending refunds to retry")
            return
        }
        
        MyLog.e(Constant.TAG, "🔄 Retrying ${pendingRefunds.size} pending refunds")
        
        // Makes one upload call per refund, with no callback, as for payments.
        pendingRefunds.forEach { nuRefund ->
            MyLog.e(Constant.TAG, "📤 Retrying refund: ${nuRefund.transactionId}")
            mainModel.uploadRefundToServer(nuRefund)
        }
    }
    
    /**
     * 重试待上传的交易记录
     */
    private fun retryPendingTransactions() {
        val pendingTransactions = RealmHelper.getInstance()!!.findAllPendingTransaction()
        
        if (pendingTransactions.isEmpty()) {
            MyLog.e(Constant.TAG, "✓ No pending transactions to retry")
            return
        }
        
        MyLog.e(Constant.TAG, "🔄 Retrying ${pendingTransactions.size} pending transactions")
        
        // Makes one upload call per transaction, with no callback.
        pendingTransactions.forEach { transaction ->
            MyLog.e(Constant.TAG, "📤 Retrying transaction: ${transaction.transactionId}")
            mainModel.uploadTransactionToServer(transaction)
        }
    }
    
    /**
     * 获取待上传数据统计
     */
    fun getPendingSummary(): PendingSummary {
        // Runs four separate queries, each fetching a full list only to take its size.
        val paymentsCount = RealmHelper.getInstance()!!.findAllPendingPayments().size
        val salesCount = RealmHelper.getInstance()!!.findAllPendingSales().size
        val refundsCount = RealmHelper.getInstance()!!.findAllPendingRefunds().size
        val transactionsCount = RealmHelper.getInstance()!!.findAllPendingTransaction().size
        
        return PendingSummary(
            payments = paymentsCount,
            sales = salesCount,
            refunds = refundsCount,
            transactions = transactionsCount
        )
    }
    
    /**
     * 待上传数据统计
     */
    data class PendingSummary(
        val payments: Int,
        val sales: Int,
        val refunds: Int,
        val transactions: Int
    ) {
        /**
         * Computed on each read. Sales counts rows, not the transaction groups that
         * retryPendingSales uploads. Example: 2 payments, 3 sale rows, 0 refunds and 1 transaction
         * give a total of 6, so hasPending is true.
         */
        val total: Int
            get() = payments + sales + refunds + transactions
            
        val hasPending: Boolean
            get() = total > 0
    }
}
