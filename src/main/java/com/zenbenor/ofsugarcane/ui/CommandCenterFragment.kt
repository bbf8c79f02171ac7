/*
 * Builds serial commands from the prebuilt SerialPortData objects in Constant, sends them over
 * RxBus and keeps an on-screen log of what was sent. Each button click ends in send(), which
 * formats the frame as hex, posts it, puts an entry at the front of txLog and refreshes the
 * RecyclerView. Commands that take parameters get their callbackParam filled in and their
 * checkBits recomputed before send. The fragment and TxLogAdapter share the one txLog list, so
 * adding to it and then calling notifyDataSetChanged is what updates the view.
 */
package com.zenbenor.ofsugarcane.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.data.bean.SerialPortData
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.ui.base.BaseFragment
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.utils.ToastUtil
import kotlinx.android.synthetic.main.fragment_command_center.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Command Center — builds commands via Constant + SerialPortData, sends them via RxBus
 * and keeps a log of the sent commands.
 */
class CommandCenterFragment : BaseFragment() {

    /**
     * One row of the log; hex holds the finished string, so rows are never reformatted when bound.
     */
    data class TxEntry(val time: String, val label: String, val hex: String)

    /**
     * Newest entry first, capped at 50; the adapter holds this same list, not a copy.
     */
    private val txLog = mutableListOf<TxEntry>()
    private lateinit var txAdapter: TxLogAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        LayoutInflater.from(activity).inflate(R.layout.fragment_command_center, null)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter is set before wireButtons runs, so no click can reach send() while the
        // lateinit txAdapter is still unset.
        txAdapter = TxLogAdapter(txLog)
        rv_tx_log.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rv_tx_log.adapter = txAdapter
        rv_tx_log.isNestedScrollingEnabled = false
        wireButtons()
    }

    private fun wireButtons() {
        // ── Status ──────────────────────────────────────────────────────────
        btn_query_status.setOnClickListener     { send("Query Status", Constant.CHECK_STATUS_INSTRUCT) }

        // ── Product Making ───────────────────────────────────────────────────
        btn_make_original.setOnClickListener    { send("Make Original Sugarcane Juice", Constant.PRO_MAKE_ORIGINAL_TASTE) }
        btn_make_lemon.setOnClickListener       { send("Make Lemon Sugarcane Juice",    Constant.PRO_MAKE_LEMON_TASTE) }
        btn_take_cup.setOnClickListener         { send("Take Cup",                      Constant.MACHINE_TAKE_CUP) }

        // ── Banknote / Coin ──────────────────────────────────────────────────
        btn_open_banknote.setOnClickListener    { send("Open Banknote+Coin",   Constant.MACHINE_OPEN_BANKNOTE) }
        btn_close_banknote.setOnClickListener   { send("Close Banknote+Coin",  Constant.MACHINE_CLOSE_BANKNOTE) }
        btn_open_coin_only.setOnClickListener   { send("Open Coin Only (refill mode)", Constant.MACHINE_OPEN_COIN) }

        // ── Coin Dispense ────────────────────────────────────────────────────
        btn_dispense_change.setOnClickListener {
            // toIntOrNull gives null for empty or non-numeric text, and the check below rejects
            // that.
            val jiao = et_change_amount.text.toString().toIntOrNull()
            // The amount goes out as one parameter byte, so 255 jiao is the most one command pays.
            if (jiao == null || jiao <= 0 || jiao > 255) {
                ToastUtil.show(context, "Enter a valid jiao amount (e.g. 10 = RM 1.00)")
                return@setOnClickListener
            }
            // The parameter byte is set on this object before the checksum is recomputed, because
            // checkBits() depends on callbackParam.
            val data = Constant.MACHINE_COIN_CHANGE
            // The amount is formatted as hex and parsed back as hex, so the byte equals jiao
            // itself.
            data.callbackParam = intArrayOf(Integer.valueOf(String.format("%02x", jiao), 16))
            data.checkBits = data.checkBits()
            send("Dispense Change $jiao jiao", data)
        }

        // ── Credit Card ──────────────────────────────────────────────────────
        btn_open_credit_card.setOnClickListener {
            val data = Constant.MACHINE_OPEN_CREDIT_CARD
            // Two zero parameter bytes, which is the amount=0 the label shows; the checksum is
            // rebuilt afterwards.
            data.callbackParam = intArrayOf(0, 0)
            data.checkBits = data.checkBits()
            send("Open Credit Card Reader (amount=0)", data)
        }
        btn_close_credit_card.setOnClickListener {
            send("Close Credit Card Reader", Constant.MACHINE_CLOSE_CREDIT_CARD)
        }

        // ── Production Status Responses ──────────────────────────────────────
        btn_product_make_succeed.setOnClickListener { send("Notify: Product Make Succeeded",  Constant.PRODUCT_MAKE_SUCCEED) }
        btn_product_make_fail.setOnClickListener    { send("Notify: Product Make Failed",     Constant.PRODUCT_MAKE_FAIL) }

        // ── Cleaning Schedule ────────────────────────────────────────────────
        btn_set_clean_cup_num.setOnClickListener    { send("Set Clean Cup Num (default: 20)",          Constant.MACHINE_CLEAN_CUP_NUM) }
        btn_set_clean_minute.setOnClickListener     { send("Set Clean Interval (default: 240 min)",    Constant.MACHINE_CLEAN_MINUTE) }
        btn_set_clean_time1.setOnClickListener      { send("Set Auto Clean Time 1 (01:00:00)",         Constant.MACHINE_CLEAN_TIME1) }
        btn_set_clean_time2.setOnClickListener      { send("Set Auto Clean Time 2 (08:30:30)",         Constant.MACHINE_CLEAN_TIME2) }

        // ── Maintenance ──────────────────────────────────────────────────────
        btn_set_time.setOnClickListener {
            // The fields below are read in GMT+8 whatever the device's own zone is.
            val time = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
            val data = buildSetTimeCommand(
                time.get(Calendar.YEAR),
                time.get(Calendar.MONTH) + 1,
                time.get(Calendar.DATE),
                time.get(Calendar.HOUR_OF_DAY),
                time.get(Calendar.MINUTE),
                time.get(Calendar.SECOND)
            )
            send("Sync Machine Time (${time.time} UTC)", data)
        }
    }

    /**
     * Builds the set-time command; the year is sent as two bytes, low byte first.
     */
    private fun buildSetTimeCommand(
        year: Int, month: Int, day: Int,
        hour: Int, minute: Int, second: Int
    ): SerialPortData {
        // For example, year 2024 is 0x07E8, so yearLo is 0xE8 (232) and yearHi is 0x07 (7).
        val yearLo  = year and 0xFF
        val yearHi  = (year shr 8) and 0xFF
        val data = Constant.MACHINE_SET_TIME
        // Parameter order is year low, year high, month, day, hour, minute, second; the checksum
        // on the next line covers them.
        data.callbackParam = intArrayOf(yearLo, yearHi, month, day, hour, minute, second)
        data.checkBits = data.checkBits()
        return data
    }

    private fun send(label: String, data: SerialPortData) {
        // Hex is taken before posting, so the log shows the frame exactly as it was handed to
        // RxBus.
        val hex = toHex(data)
        MyLog.e(Constant.TAG, "CommandCenter TX [$label]: $hex")
        RxBus.post(data)

        // Index 0 puts the newest entry first; once the list reaches 51 entries, the oldest at the
        // end is dropped.
        txLog.add(0, TxEntry(now(), label, hex))
        if (txLog.size > 50) txLog.removeAt(txLog.size - 1)

        // If the fragment has no activity, the log list is still updated but the view is not
        // refreshed until the next send.
        activity?.runOnUiThread {
            tv_last_response?.text = "[$label]  $hex"
            txAdapter.notifyDataSetChanged()
        }

        ToastUtil.show(context, "Sent: $label")
    }

    /** Formats the command bytes as space-separated hex. */
    private fun toHex(data: SerialPortData): String {
        // Byte order is first address, second address, length, first and second parameters,
        // callback parameters, then checksum; null arrays add nothing.
        val bytes = mutableListOf<Int>()
        bytes.add(data.firstAddress)
        bytes.add(data.secondAddress)
        data.dataLength?.forEach  { bytes.add(it) }
        data.firstParam?.forEach  { bytes.add(it) }
        data.secondParam?.forEach { bytes.add(it) }
        data.callbackParam?.forEach { bytes.add(it) }
        bytes.add(data.checkBits)
        // Masking with 0xFF keeps each value to two digits, so -1 prints as FF and 0x1A5 prints as
        // A5.
        return bytes.joinToString(" ") { String.format("%02X", it and 0xFF) }
    }

    /**
     * A new 24-hour formatter is made on each call, using the device locale and time zone.
     */
    private fun now() =
        SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())

    // --------------------------------------------------------------------------------------------
    // TX log
    // --------------------------------------------------------------------------------------------
    inner class TxLogAdapter(private val entries: List<TxEntry>) :
        RecyclerView.Adapter<TxLogAdapter.VH>() {

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val tvTime  : TextView = v.findViewById(R.id.tv_log_time)
            val tvLabel : TextView = v.findViewById(R.id.tv_log_label)
            val tvHex   : TextView = v.findViewById(R.id.tv_log_hex)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_tx_log, parent, false))

        // Reads the shared txLog by position, so row 0 is always the latest command.
        override fun onBindViewHolder(holder: VH, position: Int) {
            val e = entries[position]
            holder.tvTime.text  = e.time
            holder.tvLabel.text = e.label
            holder.tvHex.text   = e.hex
        }

        override fun getItemCount() = entries.size
    }
}
