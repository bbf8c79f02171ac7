/*
 * Stores orders, payments, sales, refunds, ads, MQTT messages, product prices and machine settings
 * in one encrypted Realm file, and hands them back as detached copies. Every method opens a Realm
 * from the shared configuration that the constructor builds, so getRealmInstance only works once a
 * RealmHelper exists. Writes come in two styles. executeTransactionAsync returns before the
 * commit, and many of those methods close the Realm from the success or error callback.
 * executeTransaction or begin/commit finishes on the caller's thread. Clean time, pay type,
 * machine info, app URL and temperature are single-row tables: reads take the first object, and
 * updates patch it or insert when none exists.
 */
package com.zenbenor.ofsugarcane.data.database

import com.zenbenor.ofsugarcane.data.bean.Ads
import com.zenbenor.ofsugarcane.data.bean.AppUrl
import com.zenbenor.ofsugarcane.data.bean.CashFlow
import com.zenbenor.ofsugarcane.data.bean.MachineCleanSetting
import com.zenbenor.ofsugarcane.data.bean.MachineFault
import com.zenbenor.ofsugarcane.data.bean.MachineInfo
import com.zenbenor.ofsugarcane.data.bean.MachinePayTypeSwitch
import com.zenbenor.ofsugarcane.data.bean.MachineTemperature
import com.zenbenor.ofsugarcane.data.bean.MqttFeedback
import com.zenbenor.ofsugarcane.data.bean.NuPayment
import com.zenbenor.ofsugarcane.data.bean.NuRefund
import com.zenbenor.ofsugarcane.data.bean.NuSale
import com.zenbenor.ofsugarcane.data.bean.ProductPrice
import com.zenbenor.ofsugarcane.data.bean.RealmOrder
import com.zenbenor.ofsugarcane.data.bean.Transaction
import com.zenbenor.ofsugarcane.utils.MyLog
import io.realm.Realm
import io.realm.RealmConfiguration
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Realm数据库帮助类
 *
 * • 存储设备状态和商品配置相关数据（通过接口实现）
 * • 存储订单/支付/退款/广告/MQTT等数据
 * • 提供数据库版本迁移
 * • 实现各个Helper接口
 */
class RealmHelper :
    OrderHelper,
    ProductPriceHelper,
    MachineCleanTimeHelper,
    PayTypeHelper,
    MachineFaultHelper,
    CashFlowHelper,
    TemperatureHelper{

    companion object {
        /**
         * Log tag used by the product-price methods.
         */
        private const val TAG = "RealmHelper"
        /**
         * Realm places this file in its default directory. getRealmFileForUpload builds its
         * snapshot name from the resulting path.
         */
        private const val DB_NAME = "sugarcane.realm"
        /**
         * This is the schema version given to Realm. When a stored file has a lower version, Realm
         * runs RealmUpdateListener before opening it. Any change to a model class therefore needs
         * this raised together with a matching migration step.
         */
        private const val DB_VERSION = 3

        /** 获取单例实例 */
        @get:JvmName("instance")
        val instance: RealmHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RealmHelper()
        }
        /**
         * Plain getter for Java-style callers; it returns the same lazily created instance.
         */
        fun getInstance() = instance

        /**
         * Kept in the companion and filled by init. getRealmInstance dereferences it with !!, so a
         * RealmHelper must be constructed before any Realm is opened.
         */
        private var configuration: RealmConfiguration?=null
    }

    /**
     * Builds the configuration for the named file. The encryption key is 64 bytes, the length
     * Realm requires, and the loop sets each byte to its index. An existing file opens only with
     * the same key, so changing the loop leaves earlier data unreadable. allowWritesOnUiThread
     * lets the synchronous transactions here run on the main thread, which Realm refuses by
     * default.
     */
    init {
        val key = ByteArray(64)
        for (i in key.indices) {
            key[i] = i.toByte()
        }
        configuration = RealmConfiguration.Builder()
                .name(DB_NAME)
                .schemaVersion(DB_VERSION.toLong())
                .encryptionKey(key)
                .migration(RealmUpdateListener)
                .allowWritesOnUiThread(true)
                .build()
    }

    /** 获取Realm实例 */
    fun getRealmInstance(): Realm {
        // Realm keeps one reference-counted instance per thread. Each call adds a reference, and
        // one close() releases one.
        return Realm.getInstance(configuration!!)
    }

    /**
     * Makes a snapshot of the database: the copy is written beside the live file as its path plus
     * "_yyyyMMdd_HHmmss.realm", so snapshots taken in different seconds get different names. The
     * Realm is closed whether or not the copy succeeds. Any exception is printed and gives null,
     * as does a copy that produced no file.
     */
    fun getRealmFileForUpload(): File? {
        var result: File? = null
        try {
            val realm = getRealmInstance()
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val targetFile = File("${configuration?.path}_$timeStamp.realm")
            try { realm.writeCopyTo(targetFile) } finally { realm.close() }
            result = if (targetFile.exists()) targetFile else null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    // ========== 订单相关操作 ==========
    override fun saveOrder(order: RealmOrder) {
        // copyToRealmOrUpdate matches on the primary key, so saving an order whose key already
        // exists overwrites that record. The write commits later on Realm's background thread, so
        // a findOrder right after this call may not see it yet.
        val realm = getRealmInstance()
        realm.executeTransactionAsync { it.copyToRealmOrUpdate(order) }
    }

    // ========== 支付相关操作 ==========

    /** 保存支付记录 */
    fun saveNuPayment(payment: NuPayment) {
        // Inserts the payment or replaces the one with the same primary key; the call returns
        // before the commit.
        val realm = getRealmInstance()
        realm.executeTransactionAsync { realm ->
            realm.copyToRealmOrUpdate(payment)
        }
    }

    /** 删除支付记录 */
    fun deleteNuPayment(transactionId: String) {
        // Removes every payment whose transactionId matches; when nothing matches, nothing
        // changes.
        val realm = getRealmInstance()
        realm.executeTransactionAsync { realm ->
            realm.where(NuPayment::class.java)
                .equalTo("transactionId", transactionId)
                .findAll()
                .deleteAllFromRealm()
        }
    }

    /** 查询所有待上传支付记录 */
    fun findAllPendingPayments(): List<NuPayment> {
        // No filter is applied, so every stored payment counts as pending, and a record stays in
        // this list until deleteNuPayment removes it. The results are copied before close so
        // callers can keep them on any thread.
        val realm = getRealmInstance()
        val results = realm.where(NuPayment::class.java).findAll()
        return realm.copyFromRealm(results).also {
            realm.close()
        }
    }

    /** 保存交易记录 */
    fun saveNuTransaction(transaction: Transaction) {
        // Asynchronous insert-or-replace by primary key, like the payment save.
        val realm = getRealmInstance()
        realm.executeTransactionAsync { realm ->
            realm.copyToRealmOrUpdate(transaction)
        }
    }

    /** 删除交易记录 */
    fun deleteNuTransaction(transactionId: String) {
        // Asynchronous delete of all transactions with this id; the caller does not wait for it.
        val realm = getRealmInstance()
        realm.executeTransactionAsync { realm ->
            realm.where(Transaction::class.java)
                .equalTo("transactionId", transactionId)
                .findAll()
                .deleteAllFromRealm()
        }
    }

    /** 查询所有待上传交易记录 */
    fun findAllPendingTransaction(): List<Transaction> {
        // Returns every stored transaction unfiltered, copied out before the Realm is closed.
        val realm = getRealmInstance()
        val results = realm.where(Transaction::class.java).findAll()
        return realm.copyFromRealm(results).also {
            realm.close()
        }
    }

    /** 根据交易ID删除所有关联的交易记录 */
    fun deleteNuTransactionByTransaction(transactionId: String) {
        // Same match as deleteNuTransaction, but run with executeTransaction, so the rows are gone
        // when the call returns.
        val realm = getRealmInstance()
        realm.executeTransaction { realm ->
            realm.where(Transaction::class.java)
                .equalTo("transactionId", transactionId)
                .findAll()
                .deleteAllFromRealm()
        }
    }

    /** 保存销售记录 */
    fun saveNuSale(sale: NuSale) {
        // Asynchronous insert-or-replace of one sale by primary key.
        val realm = getRealmInstance()
        realm.executeTransactionAsync { realm ->
            realm.copyToRealmOrUpdate(sale)
        }
    }

    /** 保存销售记录列表 */
    fun saveNuSaleList(nuSaleList: ArrayList<NuSale>) {
        // insertOrUpdate writes the whole list in one background transaction without building
        // managed copies. Each sale with an existing key replaces the stored one.
        val realm = getRealmInstance()
        realm.executeTransactionAsync { realm ->
            realm.insertOrUpdate(nuSaleList)
        }
    }

    /** 删除销售记录 */
    fun deleteNuSale(transactionId: String) {
        // Asynchronous removal of all sales carrying this transactionId.
        val realm = getRealmInstance()
        realm.executeTransactionAsync { realm ->
            realm.where(NuSale::class.java)
                .equalTo("transactionId", transactionId)
                .findAll()
                .deleteAllFromRealm()
        }
    }

    /** 查询所有待上传销售记录 */
    fun findAllPendingSales(): List<NuSale> {
        // Every stored sale is returned unfiltered as detached copies.
        val realm = getRealmInstance()
        val results = realm.where(NuSale::class.java).findAll()
        return realm.copyFromRealm(results).also {
            realm.close()
        }
    }

    /** 根据交易ID删除所有关联的销售记录 */
    fun deleteNuSalesByTransaction(transactionId: String) {
        // Synchronous counterpart of deleteNuSale; the matching sales are gone before this
        // returns.
        val realm = getRealmInstance()
        realm.executeTransaction { realm ->
            realm.where(NuSale::class.java)
                .equalTo("transactionId", transactionId)
                .findAll()
                .deleteAllFromRealm()
        }
    }

    /** 保存退款记录 */
    fun saveNuRefund(refund: NuRefund) {
        // Asynchronous insert-or-replace of a refund by primary key.
        val realm = getRealmInstance()
        realm.executeTransactionAsync { realm ->
            realm.copyToRealmOrUpdate(refund)
        }
    }

    /** 更新退款记录 */
    fun updateNuRefund(refund: NuRefund) {
        // Looks the refund up by transactionId. When found, only status, datetime, amount and
        // refundBy are overwritten and every other stored field keeps its value. Otherwise the
        // whole refund is inserted.
        val realm = getRealmInstance()
        realm.executeTransactionAsync { realm ->
            val existingRefund = realm.where(NuRefund::class.java)
                .equalTo("transactionId", refund.transactionId)
                .findFirst()

            if (existingRefund != null) {
                existingRefund.apply {
                    refundStatusId = refund.refundStatusId
                    refundDatetime = refund.refundDatetime
                    refundAmount = refund.refundAmount
                    refundBy = refund.refundBy
                }
            } else {
                realm.copyToRealmOrUpdate(refund)
            }
        }
    }

    /** 根据原交易ID查找退款记录 */
    fun findNuRefundByOriginalTxn(orgTransactionId: String): NuRefund? {
        // Searches transactionId, the original transaction's id, and returns a detached copy or
        // null.
        val realm = getRealmInstance()
        val result = realm.where(NuRefund::class.java)
            .equalTo("transactionId", orgTransactionId)
            .findFirst()

        return result?.let {
            realm.copyFromRealm(it)
        }.also { realm.close() }
    }

    /** 根据退款交易ID查找退款记录 */
    fun findNuRefundByRefundTxn(refundTransactionId: String): NuRefund? {
        val realm = getRealmInstance()
        // The match is on refundTransactionId, a different field from the one
        // findNuRefundByOriginalTxn searches.
        val result = realm.where(NuRefund::class.java)
            .equalTo("refundTransactionId", refundTransactionId)
            .findFirst()

        return result?.let {
            realm.copyFromRealm(it)
        }.also { realm.close() }
    }

    /** 更新退款状态 */
    fun updateRefundStatus(refundTransactionId: String, statusId: Int) {
        // Matches on refundTransactionId and stamps refundDatetime with the current epoch
        // milliseconds as a decimal string. An unknown id changes nothing.
        val realm = getRealmInstance()
        realm.executeTransactionAsync { realm ->
            val refund = realm.where(NuRefund::class.java)
                .equalTo("refundTransactionId", refundTransactionId)
                .findFirst()

            refund?.apply {
                refundStatusId = statusId
                refundDatetime = System.currentTimeMillis().toString()
            }
        }
    }

    /** 删除退款记录 */
    fun deleteNuRefund(transactionId: String) {
        val realm = getRealmInstance()
        realm.executeTransaction { realm ->
            realm.where(NuRefund::class.java)
                .equalTo("transactionId", transactionId)
                .findAll()
                .deleteAllFromRealm()
        }
    }

    /** 查找所有待处理退款记录 */
    fun findAllPendingRefunds(): List<NuRefund> {
        val realm = getRealmInstance()
        // Here only refunds whose uploadStatus equals 2 count as pending upload.
        val pendingUploadStatus = 2

        val results = realm.where(NuRefund::class.java)
            .equalTo("uploadStatus", pendingUploadStatus)
            .findAll()

        // An empty result maps to emptyList(); otherwise the matches are copied out so they stay
        // usable as plain objects.
        return if (!results.isEmpty()) {
            realm.copyFromRealm(results)
        } else {
            emptyList()
        }
    }

    /**
     * Save MQTT feedback to Realm
     */
    fun RealmHelper.saveMqttFeedback(feedback: MqttFeedback) {
        // This is a member extension, so a call needs a RealmHelper both as the scope and as the
        // receiver, e.g. inside with(RealmHelper.instance). The write is synchronous, so the
        // record is committed before the log line runs.
        getRealmInstance().executeTransaction { realm ->
            realm.copyToRealmOrUpdate(feedback)
        }
        MyLog.e("MQTT_REALM", "✓ Saved feedback: ${feedback.message}")
    }

    /**
     * Find MQTT feedback by topic and message
     */
    fun RealmHelper.findMqttFeedback(topic: String, message: String): MqttFeedback? {
        // A feedback id is the topic and message joined by an underscore: topic "t1" and message
        // "ok" give "t1_ok". The methods below that take a topic and a message build the id the
        // same way.
        val feedbackId = "${topic}_${message}"
        // Returns the managed object, not a copy, so it is tied to this thread's open Realm and
        // shows later writes.
        return getRealmInstance()
            .where(MqttFeedback::class.java)
            .equalTo("id", feedbackId)
            .findFirst()
    }

    /**
     * Find MQTT feedback by ID
     */
    fun RealmHelper.findMqttFeedbackById(id: String): MqttFeedback? {
        // Direct lookup by an already built id; the result is managed, like findMqttFeedback.
        return getRealmInstance()
            .where(MqttFeedback::class.java)
            .equalTo("id", id)
            .findFirst()
    }

    /**
     * Update MQTT feedback as processed
     */
    fun RealmHelper.updateMqttFeedbackProcessed(
        topic: String,
        message: String,
        processed: Boolean = true
    ) {
        // Marks the feedback for this topic and message, synchronously, with no record created if
        // none exists.
        val feedbackId = "${topic}_${message}"
        getRealmInstance().executeTransaction { realm ->
            val feedback = realm.where(MqttFeedback::class.java)
                .equalTo("id", feedbackId)
                .findFirst()

            // A missing record stays missing, but the log line below runs either way. feedback
            // mirrors processed as "1" or "0", and the time is stamped in local "yyyy-MM-dd
            // HH:mm:ss".
            feedback?.apply {
                this.processed = processed
                this.feedback = if (processed) "1" else "0"
                this.processedDatetime = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault()
                ).format(Date())
            }
        }
        MyLog.e("MQTT_REALM", "✓ Updated feedback: $message -> processed=$processed")
    }

    /**
     * Check if MQTT message was already processed
     */
    fun RealmHelper.isMqttMessageProcessed(topic: String, message: String): Boolean {
        // True only when a record with this id exists and its processed flag is true. An unseen
        // message yields false.
        val feedbackId = "${topic}_${message}"
        val feedback = getRealmInstance()
            .where(MqttFeedback::class.java)
            .equalTo("id", feedbackId)
            .equalTo("processed", true)
            .findFirst()
        return feedback != null
    }

    /**
     * Get unprocessed MQTT feedbacks
     */
    fun RealmHelper.getAllUnprocessedMqttMessages(): List<MqttFeedback> {
        // Collects every record whose processed flag is false.
        val realm = getRealmInstance()
        val results = realm
            .where(MqttFeedback::class.java)
            .equalTo("processed", false)
            .findAll()

        // Each match is copied individually before close, so the list survives the Realm.
        return results.map { realm.copyFromRealm(it) }.also { realm.close() }
    }

    /**
     * Delete MQTT feedback
     */
    fun RealmHelper.deleteMqttFeedback(topic: String, message: String) {
        // Synchronously deletes every record with the built id.
        val feedbackId = "${topic}_${message}"
        getRealmInstance().executeTransaction { realm ->
            realm.where(MqttFeedback::class.java)
                .equalTo("id", feedbackId)
                .findAll()
                .deleteAllFromRealm()
        }
        MyLog.e("MQTT_REALM", "✓ Deleted feedback: $message")
    }

    /**
     * Delete old MQTT records
     */
    fun RealmHelper.deleteOldMqttFeedback(daysOld: Int = 7) {
        // The cutoff is now minus daysOld calendar days, in milliseconds. With the default 7,
        // records older than a week are removed. A record stamped exactly at the cutoff stays,
        // because the test is strictly less than.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, -daysOld)
        val cutoffTime = calendar.timeInMillis

        getRealmInstance().executeTransaction { realm ->
            val oldFeedbacks = realm.where(MqttFeedback::class.java)
                .lessThan("timestamp", cutoffTime)
                .findAll()

            // The size is read before deleting, since the results are empty afterwards.
            val count = oldFeedbacks.size
            oldFeedbacks.deleteAllFromRealm()
            MyLog.e("MQTT_REALM", "✓ Cleaned up $count old MQTT records")
        }
    }

    /**
     * Get MQTT statistics
     */
    fun RealmHelper.getMqttFeedbackStats(): Map<String, Int> {
        // Two separate count queries, one over all records and one over processed records.
        val total = getRealmInstance()
            .where(MqttFeedback::class.java)
            .count()
            .toInt()

        val processed = getRealmInstance()
            .where(MqttFeedback::class.java)
            .equalTo("processed", true)
            .count()
            .toInt()

        // Pending is whatever is not flagged processed: a total of 10 with 7 processed gives 3.
        val pending = total - processed

        return mapOf(
            "total" to total,
            "processed" to processed,
            "pending" to pending
        )
    }
    /**
     * 查找所有广告（包括active和inactive）
     *
     * @return 所有广告的列表
     */
    fun findAllAds(): List<Ads>? {
        // Returns null on a query failure, where findActiveAds returns an empty list. The Realm is
        // closed in both cases.
        val realm = getRealmInstance()
        return try {
            val results = realm.where(Ads::class.java).findAll()
            realm.copyFromRealm(results)
        } catch (e: Exception) {
            null
        } finally {
            realm.close()
        }
    }

    /**
     * 查找所有活跃广告
     *
     * @return 状态为 "active" 的广告列表
     */
    fun findActiveAds(): List<Ads> {
        val realm = getRealmInstance()
        // A statusId of 1 marks an ad as active.
        val activeStatusId = 1
        return try {
            val results = realm.where(Ads::class.java)
                .equalTo("statusId", activeStatusId)
                .findAll()
            realm.copyFromRealm(results)
        } catch (e: Exception) {
            emptyList()
        } finally {
            realm.close()
        }
    }

    /**
     * 保存广告列表（使用 copyToRealmOrUpdate）
     *
     * 批量插入或更新广告数据
     * @param adsList 要保存的广告列表
     */
    fun saveAdsList(adsList: ArrayList<Ads>) {
        // All ads go in one synchronous transaction. On an exception, Realm cancels it and none of
        // the list is saved. The error is printed, not rethrown.
        val realm = getRealmInstance()
        try {
            realm.executeTransaction { r ->
                for (ad in adsList) {
                    r.copyToRealmOrUpdate(ad)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            realm.close()
        }
    }

    /**
     * 删除特定广告
     *
     * @param adsId 要删除的广告ID
     */
    fun deleteAd(adsId: String) {
        // Only the first ad with this adsId is removed; any error is swallowed and the Realm is
        // still closed.
        val realm = getRealmInstance()
        try {
            realm.executeTransaction { r ->
                r.where(Ads::class.java)
                    .equalTo("adsId", adsId)
                    .findFirst()
                    ?.deleteFromRealm()
            }
        } catch (e: Exception) {
        } finally {
            realm.close()
        }
    }

    /**
     * 删除所有非活跃广告
     */
    fun deleteInactiveAds() {
        // Deletes every ad whose status string differs from "active", in one synchronous
        // transaction; any error is swallowed.
        val realm = getRealmInstance()
        try {
            realm.executeTransaction { r ->
                val inactiveAds = r.where(Ads::class.java)
                    .notEqualTo("status", "active")
                    .findAll()

                inactiveAds.deleteAllFromRealm()
            }
        } catch (e: Exception) {
        } finally {
            realm.close()
        }
    }

    /**
     * 删除所有广告
     */
    fun clearAllAds() {
        val realm = getRealmInstance()
        // delete(Class) removes every Ads object at once, synchronously.
        realm.executeTransaction { r ->
            r.delete(Ads::class.java)
        }
    }

    override fun deleteOrderInfo(machineTradeNo: String) {
        // Scans all orders and compares machineTradeNo in code, so every order with that number is
        // deleted, not only the first. Whichever callback fires after the background write closes
        // the Realm.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction { r ->
            val datas = r.where(RealmOrder::class.java).findAll()
            for (data in datas) {
                if (data.machineTradeNo == machineTradeNo)
                    data.deleteFromRealm()
            }
        }, Realm.Transaction.OnSuccess {
            MyLog.e("====", "删除订单成功: $machineTradeNo")
            realm.close()
        }, Realm.Transaction.OnError {
            MyLog.e("====", "删除订单失败：${it.printStackTrace()}")
            realm.close()
        })
    }

    override fun deleteOrderAll() {

        // Removes every order in one background transaction; either callback logs and closes the
        // Realm.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction { r ->
            val datas = r.where(RealmOrder::class.java).findAll()
            datas.deleteAllFromRealm()
        }, Realm.Transaction.OnSuccess {
            MyLog.e("====", "deleteOrderAll 删除订单成功:")
            realm.close()
        }, Realm.Transaction.OnError {
            MyLog.e("====", "deleteOrderAll 删除订单失败：${it.printStackTrace()}")
            realm.close()
        })
    }

    override fun findOrderAll(): List<RealmOrder>? {
        val realm = getRealmInstance()
        // The read is wrapped in a write transaction, so it waits for any other write holding
        // Realm's lock, including async writes from this class. The orders are returned as
        // unmanaged copies.
        realm.beginTransaction()
        val datas = realm.where(RealmOrder::class.java).findAll()
        realm.commitTransaction()
        return if (datas ==null) null else realm.copyFromRealm(datas)
    }

    override fun findOrder(machineTradeNo: String): RealmOrder? {
        // Begin/commit read of the first order with this machineTradeNo, returned as a copy or
        // null.
        val realm = getRealmInstance()
        realm.beginTransaction()
        val datas = realm.where(RealmOrder::class.java).equalTo("machineTradeNo", machineTradeNo).findFirst()
        realm.commitTransaction()
        return if (datas ==null) null else realm.copyFromRealm(datas)
    }

    override fun updataOrder(order: RealmOrder) {
        // An order found by machineTradeNo is patched with the status, counts, dates, payment and
        // upload fields below, and any field not listed keeps its stored value. With no match, the
        // whole order is inserted.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction { r ->
            val oldOrder = r.where(RealmOrder::class.java).equalTo("machineTradeNo", order.machineTradeNo).findFirst()
            if (oldOrder == null)
                r.copyToRealmOrUpdate(order)
            else {
                oldOrder.status = order.status
                oldOrder.productSuccessNum = order.productSuccessNum
                oldOrder.productFailNum = order.productFailNum
                oldOrder.machineReturnDateStr = order.machineReturnDateStr
                oldOrder.faultCode = order.faultCode
                oldOrder.gzUsedNum = order.gzUsedNum
                oldOrder.billStatus = order.billStatus
                oldOrder.createDateStr = order.createDateStr
                oldOrder.payDateStr = order.payDateStr
                oldOrder.payType = order.payType
                oldOrder.machineReturnDateStr = order.machineReturnDateStr
                oldOrder.coinChange = order.coinChange
                oldOrder.realPaid = order.realPaid
                oldOrder.realReceived = order.realReceived
                oldOrder.uploadStatus = order.uploadStatus
            }
        })
    }

    override fun updataOrder(
        machineTradeNo: String?,
        faultCode: String?,
        billStatus: String?,
        productSuccessNum: Int,
        uploadStatus: Int,
        productFailNum: Int,
        usedNum: Int,
        realReceived: Double,
        machineReturnDateStr: String?
    ) {

        val realm = getRealmInstance()
        // Runs synchronously on the caller's thread. When no order matches, the empty transaction
        // is still committed.
        realm.beginTransaction()

        val order = realm.where(RealmOrder::class.java).equalTo("machineTradeNo", machineTradeNo).findFirst()
        if (order != null) {
            // Null string arguments mean "leave unchanged".
            if (faultCode != null)
                order.faultCode = faultCode
            if (billStatus != null)
                order.billStatus = billStatus
            // Counts are added, not replaced: a stored productSuccessNum of 2 plus an argument of
            // 1 gives 3, while 0 means no change.
            if (productSuccessNum != 0)
                order.productSuccessNum = order.productSuccessNum + productSuccessNum
            if (productFailNum != 0)
                order.productFailNum = order.productFailNum + productFailNum
            // -1 is the no-change value for uploadStatus, so 0 can be written.
            if (uploadStatus != -1)
                order.uploadStatus = uploadStatus
            // 0.0 means no change, so a received amount of exactly zero cannot be written through
            // this method.
            if (realReceived != 0.0)
                order.realReceived = realReceived
            // Unlike the success and fail counts, usedNum replaces the stored gzUsedNum rather
            // than adding to it.
            if (usedNum != 0)
                order.gzUsedNum = usedNum
            if (machineReturnDateStr != null)
                order.machineReturnDateStr = machineReturnDateStr
        }

        realm.commitTransaction()
    }

    override fun saveProductPrice(data: ProductPrice) {
        // Whichever callback fires after the background write closes the Realm opened here.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction { r ->
            r.copyToRealmOrUpdate(data)
        }, Realm.Transaction.OnSuccess {
            realm.close()
        }, Realm.Transaction.OnError {
            realm.close()
        })
    }

    override fun deleteProductPrice() {
        // Removes every product price in the background.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction {
            val datas = it.where(ProductPrice::class.java).findAll()
            datas.deleteAllFromRealm()
        }, Realm.Transaction.OnSuccess {
            realm.close()
        }, Realm.Transaction.OnError {
            realm.close()
        })
    }

    /**
     * A query error is printed and turned into an empty list, so an empty result can also mean a
     * failure.
     */
    override fun findProductPriceAll(): List<ProductPrice> {
        val realm = getRealmInstance()
        var result: List<ProductPrice>
        try {
            val datas = realm.where(ProductPrice::class.java).findAll()
            result = realm.copyFromRealm(datas)
        }catch (e: Exception) {
            e.printStackTrace()
            result = emptyList()
        }
        realm.close()
        return result
    }

    /**
     * Int overload. findProductPriceById does the same lookup with a Long and without a
     * transaction.
     */
    override fun findProductPrice(productId: Int): ProductPrice? {
        val realm = getRealmInstance()
        realm.beginTransaction()
        var data = realm.where(ProductPrice::class.java).equalTo("productId", productId).findFirst()
        realm.commitTransaction()
        return  if (data == null) null else realm.copyFromRealm(data)
    }

    override fun updateProductPrice(data: ProductPrice) {
        // realm stays null if opening fails, so finally only closes an instance that was opened.
        // The transaction is synchronous, and errors are logged, not rethrown.
        var realm: Realm?=null
        try {
            realm = getRealmInstance()
            realm.executeTransaction(Realm.Transaction { r ->
                val oldData = r.where(ProductPrice::class.java).equalTo("productId", data.productId).findFirst()
                // Overwrites stock counts, all channel prices and their text forms, saleSwitch and
                // version; other stored fields keep their values.
                if (oldData != null) {
                    oldData.cupAmount = data.cupAmount
                    oldData.lastRefillCupAmount = data.lastRefillCupAmount
                    oldData.fruitAmount  =  data.fruitAmount
                    oldData.lastRefillFruitAmount = data.lastRefillFruitAmount
                    oldData.wastage = data.wastage
                    oldData.promoPrice = data.promoPrice
                    oldData.cashPrice = data.cashPrice
                    oldData.wechatPrice = data.wechatPrice
                    oldData.alipayPrice = data.alipayPrice
                    oldData.creditCardPrice = data.creditCardPrice
                    oldData.qrCodePrice = data.qrCodePrice
                    oldData.saleSwitch = data.saleSwitch
                    oldData.version = data.version
                    // 文本价格字段
                    oldData.cashPriceText = data.cashPriceText
                    oldData.wechatPriceText = data.wechatPriceText
                    oldData.alipayPriceText = data.alipayPriceText
                    oldData.creditCardPriceText = data.creditCardPriceText
                    oldData.qrCodePriceText = data.qrCodePriceText
                    oldData.cupAmountText = data.cupAmountText
                    MyLog.e(TAG, "✓ Updated product: ${data.productId}")
                }

                // Inserts the whole product when no row has this productId.
                if (oldData  == null){
                    r.copyToRealmOrUpdate(data)
                    MyLog.e(TAG, "✓ Inserted product: ${data.productId}")
                }
            })
        }catch (e: Exception) {
            MyLog.e(TAG, "❌ Error updating product: ${e.message}")
            e.printStackTrace()
        }finally {
            realm?.close()
        }
    }
    /**
     * Returns null both for a missing product and for any error.
     */
    fun findProductPriceById(productId: Long): ProductPrice? {
        return try {
            val realm = getRealmInstance()
            val product = realm.where(ProductPrice::class.java)
                    .equalTo("productId", productId)
                    .findFirst()

            val result = if (product != null) {
                realm.copyFromRealm(product)
            } else null

            realm.close()
            result
        } catch (e: Exception) {
            MyLog.e(TAG, "❌ findProductPriceById error: ${e.message}")
            null
        }
    }
    /**
     * Writes the cup and fruit amounts together in one synchronous transaction. A missing
     * productId changes nothing.
     */
    fun updateCupAmount(productId: Long, newCupAmount: Int, newFruitAmount: Int) {
        try {
            val realm = getRealmInstance()
            realm.executeTransaction { r ->
                val product = r.where(ProductPrice::class.java)
                        .equalTo("productId", productId)
                        .findFirst()

                // 检查 null
                if (product != null) {
                    product.cupAmount = newCupAmount
                    product.fruitAmount = newFruitAmount
                }
            }
            realm.close()
        } catch (e: Exception) {
            // 记录错误
            e.printStackTrace()
        }
    }

    /**
     * Returns 0 when the product is absent or the read fails, so callers cannot tell those cases
     * from an empty stock.
     */
    fun getCupAmount(productId: Long?): Int {
        return try {
            val realm = getRealmInstance()
            val product = realm.where(ProductPrice::class.java)
                    .equalTo("productId", productId)
                    .findFirst()

            // cupAmount is read from the managed object before close, because a managed object
            // cannot be read after its Realm closes.
            val result = if (product != null) {
                product.cupAmount
            } else {
                0
            }
            realm.close()
            result
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }
    /**
     * Sets only saleSwitch, synchronously; an unknown productId is a no-op.
     */
    fun updateProductSaleSwitch(productId: Long, saleSwitch: String) {
        try {
            val realm = getRealmInstance()
            realm.executeTransaction { r ->
                val product = r.where(ProductPrice::class.java)
                        .equalTo("productId", productId)
                        .findFirst()
                if (product != null) {
                    product.saleSwitch = saleSwitch
                }
            }
            realm.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Treats AppUrl as a single row and returns a copy of the first one, or null.
     */
    fun getAppUrl(): AppUrl? {
        val realm = getRealmInstance()
        realm.beginTransaction()
        val data = realm.where(AppUrl::class.java).findFirst()
        realm.commitTransaction()
        return  if (data == null) null else realm.copyFromRealm(data)
    }

    /**
     * Asynchronous insert-or-replace of the URL record.
     */
    fun saveAppUrl(data: AppUrl?) {
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction { r ->
            r.copyToRealmOrUpdate(data)
        })
    }

    override fun saveMachineCleanTime(data: MachineCleanSetting) {
        // Asynchronous insert-or-replace of the clean setting.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction { r ->
            r.copyToRealmOrUpdate(data)
        })
    }

    override fun deleteMachineCleanTime() {
        // Clears every clean setting in the background.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction {
            val datas = it.where(MachineCleanSetting::class.java).findAll()
            datas.deleteAllFromRealm()
        })
    }

    /**
     * Takes the first MachineCleanSetting, treating the table as holding one setting.
     */
    override fun findMachineCleanTime(): MachineCleanSetting? {
        val realm = getRealmInstance()
        realm.beginTransaction()
        val  datas= realm.where(MachineCleanSetting::class.java).findFirst()
        realm.commitTransaction()
        return if (datas == null) null else realm.copyFromRealm(datas)
    }

    override fun updateMachineCleanTime(data: MachineCleanSetting) {
        // Patches the first stored setting's clean thresholds, times and version, whatever its
        // key. A new row is inserted only when the table is empty.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction { r ->
            val oldData = r.where(MachineCleanSetting::class.java).findFirst()
            if (oldData != null) {
                oldData.autoCleanByCupNum = data.autoCleanByCupNum
                oldData.autoCleanByMinute = data.autoCleanByMinute
                oldData.autoCleanTime1 = data.autoCleanTime1
                oldData.autoCleanTime2 = data.autoCleanTime2
                oldData.version = data.version
            }
            if (oldData == null)
                r.copyToRealmOrUpdate(data)
        }, Realm.Transaction.OnSuccess{
            realm.close()
        }, Realm.Transaction.OnError{
            realm.close()
        })
    }

    /**
     * Asynchronous insert-or-replace of the pay-type switches; the callbacks close the Realm.
     */
    override fun savePayType(data: MachinePayTypeSwitch) {
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction { r ->
            r.copyToRealmOrUpdate(data)
        }, Realm.Transaction.OnSuccess {
            realm.close()
        },Realm.Transaction.OnError {
            realm.close()
        })
    }

    override fun deletePayType() {
        // Removes all pay-type rows in the background.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction {
            val datas = it.where(MachinePayTypeSwitch::class.java).findAll()
            datas.deleteAllFromRealm()
        }, Realm.Transaction.OnSuccess {
            realm.close()
        }, Realm.Transaction.OnError {
            realm.close()
        })
    }

    /**
     * Single-row read of the first switch set, returned as a copy.
     */
    override fun findPayType(): MachinePayTypeSwitch? {
        val realm = getRealmInstance()
        realm.beginTransaction()
        val data = realm.where(MachinePayTypeSwitch::class.java).findFirst()
        realm.commitTransaction()
        return if (data == null) null else  realm.copyFromRealm(data)
    }

    override fun updatePayType(data: MachinePayTypeSwitch) {
        // Patches every switch and the version on the first stored row, or inserts when the table
        // is empty.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction { r ->
            val oldData = r.where(MachinePayTypeSwitch::class.java).findFirst()
            if (oldData != null) {
                oldData.cashSwitch = data.cashSwitch
                oldData.wechatSwitch = data.wechatSwitch
                oldData.alipaySwitch = data.alipaySwitch
                oldData.pickUpCodeSwitch = data.pickUpCodeSwitch
                oldData.freeSwitch = data.freeSwitch
                oldData.creditCardSwitch = data.creditCardSwitch
                oldData.kayaakuPaySwitch = data.kayaakuPaySwitch
                oldData.testSwitch = data.testSwitch
                oldData.version = data.version
            }
            if (oldData ==null)
                r.copyToRealmOrUpdate(data)
        }, Realm.Transaction.OnSuccess {
            realm.close()
        }, Realm.Transaction.OnError {
            realm.close()
        })
    }

    // ============================================================================
    //  机器信息相关 CRUD
    // ============================================================================

    /**
     * 保存/更新机器信息(缓存)
     */
    fun saveMachineInfo(data: MachineInfo) {
        // Insert-or-replace by primary key in the background; the callbacks close the Realm.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction {
            it.copyToRealmOrUpdate(data)
        }, Realm.Transaction.OnSuccess {
            realm.close()
        }, Realm.Transaction.OnError {
            realm.close()
        })
    }

    /**
     * 获取缓存的机器信息(同步方法)
     */
    fun getMachineInfo(): MachineInfo? {
        // Synchronous read of the first cached MachineInfo, returned as a detached copy or null.
        val realm = getRealmInstance()
        val data = realm.where(MachineInfo::class.java).findFirst()
        return if (data != null) {
            realm.copyFromRealm(data)
        } else {
            null
        }
    }

    override fun saveMachineFault(data: MachineFault) {
        // Asynchronous insert-or-replace of one fault record.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction { r ->
            r.copyToRealmOrUpdate(data)
        }, Realm.Transaction.OnSuccess {
            realm.close()
        }, Realm.Transaction.OnError {
            realm.close()
        })
    }

    override fun deleteMachineFault(happenDate: String) {
        // Scans every fault and deletes each whose happenDateStr equals happenDate, so several
        // faults with the same time are all removed.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction {
            val datas = it.where(MachineFault::class.java).findAll()
            if (datas!= null) {
                for (data in datas) {
                    if (data != null) {
                        if (happenDate == data.happenDateStr)
                            data.deleteFromRealm()
                    }
                }
            }
        }, Realm.Transaction.OnSuccess{
            realm.close()
        }, Realm.Transaction.OnError{
            realm.close()
        })
    }

    override fun deleteMachineFaultAll() {
        // Removes every fault in the background.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction {
            val datas = it.where(MachineFault::class.java).findAll()
            datas.deleteAllFromRealm()
        })
    }

    override fun findMachineFaultAll(): List<MachineFault>? {
        // Begin/commit read of all faults, copied out.
        val realm = getRealmInstance()
        realm.beginTransaction()
        val datas = realm.where(MachineFault::class.java).findAll()
        realm.commitTransaction()
        return if (datas == null) null else realm.copyFromRealm(datas)
    }

    /**
     * Same begin/commit read as findMachineFaultAll, limited to faults whose upload flag is false.
     */
    fun findMachineFaultActiveAll(): List<MachineFault>? {
        val realm = getRealmInstance()
        realm.beginTransaction()

        // 查找所有未上传的故障记录（uploadStatus = false）
        val datas = realm.where(MachineFault::class.java)
                .equalTo("uploadStatus", false)
                .findAll()

        realm.commitTransaction()
        return if (datas == null) null else realm.copyFromRealm(datas)
    }

    /**
     * A fault matches only when both happenDateStr and faultCode equal the argument's. A null
     * argument returns null without opening a Realm.
     */
    override fun findMachineFault(machineFault: MachineFault?): MachineFault? {
        if (machineFault !=null) {
            val realm = getRealmInstance()
            realm.beginTransaction()
            val data = realm.where(MachineFault::class.java)
                    .equalTo("happenDateStr", machineFault.happenDateStr)
                    .equalTo("faultCode", machineFault.faultCode)
                    .findFirst()
            realm.commitTransaction()
            return if (data == null) null else realm.copyFromRealm(data)
        }
        return null
    }

    override fun updateMachineFault(data: MachineFault) {
        // Matches on happenDateStr alone, unlike findMachineFault, then replaces the code,
        // description and upload flag. With no match, the whole fault is inserted.
        val realm= getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction {r ->
            val oldData = r.where(MachineFault::class.java).equalTo("happenDateStr", data.happenDateStr).findFirst()
            if (oldData!= null) {
                oldData.faultCode = data.faultCode
                oldData.faultDesc = data.faultDesc
                oldData.uploadStatus = data.uploadStatus
            }
            if (oldData == null)
                r.copyToRealmOrUpdate(data)
        }, Realm.Transaction.OnSuccess {
            realm.close()
        }, Realm.Transaction.OnError {
            realm.close()
        })
    }

    override fun saveCashFlow(cashFlow: CashFlow) {
        // Asynchronous insert-or-replace of one cash-flow record.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction {r ->
            r.copyToRealmOrUpdate(cashFlow)

        }, Realm.Transaction.OnSuccess {
            realm.close()
        }, Realm.Transaction.OnError {
            realm.close()
        })
    }

    override fun updateCashFlow(cashFlow: CashFlow) {
        // On an existing record found by cashFlowNo, only amount and uploadStatus are updated.
        // Otherwise the record is inserted.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction {r ->
            val oldData = r.where(CashFlow::class.java).equalTo("cashFlowNo", cashFlow.cashFlowNo).findFirst()
            if (oldData != null) {
                oldData.amount = cashFlow.amount
                oldData.uploadStatus  =  cashFlow.uploadStatus
            } else
                r.copyToRealmOrUpdate(cashFlow)
        }, Realm.Transaction.OnSuccess {
            realm.close()
        }, Realm.Transaction.OnError {
            realm.close()
        })
    }

    override fun deleteCashFlow(cashFlowNo: String) {
        // Deletes the first record with this cashFlowNo; an unknown number changes nothing.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction {r ->
            val data = r.where(CashFlow::class.java).equalTo("cashFlowNo", cashFlowNo).findFirst()
            if (data != null)
                data.deleteFromRealm()

        }, Realm.Transaction.OnSuccess {
            realm.close()
        }, Realm.Transaction.OnError {
            realm.close()
        })
    }

    override fun deleteCashFlowAll() {
        // Clears every cash-flow record in the background.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction {
            val datas = it.where(CashFlow::class.java).findAll()
            if (datas != null )
                datas.deleteAllFromRealm()

        }, Realm.Transaction.OnSuccess {
            realm.close()
        }, Realm.Transaction.OnError {
            realm.close()
        })
    }

    override fun findCashFlow(cashFlowNo: String): CashFlow? {
        // Begin/commit lookup by cashFlowNo, returned as a copy or null.
        val realm = getRealmInstance()
        realm.beginTransaction()
        val data = realm.where(CashFlow::class.java).equalTo("cashFlowNo", cashFlowNo).findFirst()
        realm.commitTransaction()
        return if (data == null) null else realm.copyFromRealm(data)
    }

    override fun findCashFlowAll(): List<CashFlow>? {
        // Begin/commit read of every cash-flow record, copied out.
        val realm = getRealmInstance()
        realm.beginTransaction()
        val datas = realm.where(CashFlow::class.java).findAll()
        realm.commitTransaction()
        return if (datas == null) null else realm.copyFromRealm(datas)
    }

    override fun saveTemperature(temperature: MachineTemperature) {
        // Forcing id to 0 makes every save address the same record, so the table keeps one current
        // reading rather than a history. This also changes the caller's object.
        temperature.id = 0
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction {r ->
            r.copyToRealmOrUpdate(temperature)
        }, Realm.Transaction.OnSuccess {
            realm.close()
        }, Realm.Transaction.OnError {
            realm.close()
        })
    }

    override fun updateTemperature(temperature: MachineTemperature) {
        // Same id pin, so the lookup below always searches id 0 and only the two temperature
        // values are patched.
        temperature.id = 0
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction {r ->
            val oldData = r.where(MachineTemperature::class.java).equalTo("id", temperature.id).findFirst()
            if (oldData !=null) {
                oldData.machineTemperature = temperature.machineTemperature
                oldData.refrigerationTemperature = temperature.refrigerationTemperature
            } else
                r.copyToRealmOrUpdate(temperature)

        }, Realm.Transaction.OnSuccess {
            realm.close()
        }, Realm.Transaction.OnError {
            realm.close()
        })
    }

    override fun deleteTemperature() {
        // Removes the stored reading in the background.
        val realm = getRealmInstance()
        realm.executeTransactionAsync(Realm.Transaction {
            val datas = it.where(MachineTemperature::class.java).findAll()
            if (datas != null)
                datas.deleteAllFromRealm()
        }, Realm.Transaction.OnSuccess {
            realm.close()
        }, Realm.Transaction.OnError {
            realm.close()
        })
    }

    /**
     * Returns a detached copy of the single reading, or null before any save.
     */
    override fun findTemperature(): MachineTemperature? {
        val realm = getRealmInstance()
        val data = realm.where(MachineTemperature::class.java).findFirst()
        return if (data == null) null else  realm.copyFromRealm(data)
    }

}
