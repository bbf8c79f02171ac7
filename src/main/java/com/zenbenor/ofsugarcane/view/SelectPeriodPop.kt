/*
 * A popup anchored to the bottom of the screen lets the user pick a duration from three wheels:
 * hours 00–23, minutes in steps of 5 and seconds in steps of 15. The constructor inflates the
 * layout, binds the views and wires the finish button. It then fills the three label lists and
 * gives each one to its wheel through WVAdapter. setCurrentPeriod works out the preselected
 * indices on a background thread and applies them on the main thread. The finish button maps each
 * wheel's current index back into the same lists and passes the labels to OnSelectListener.
 * Showing the popup dims the host Activity window, and dismissing it restores the window's alpha
 * and disposes any pending preselection.
 */
package com.zenbenor.ofsugarcane.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.view.wheellib.WheelAdapter
import com.zenbenor.ofsugarcane.view.wheellib.WheelView
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 选择时、分、秒的弹出窗口
 */
class SelectPeriodPop : PopupWindow {
    val context: Context

    /**
     * Each list is filled once in initData. Wheel index i always maps to list element i, and the
     * finish handler relies on this mapping.
     */
    private val mHours = ArrayList<String>()
    private val mMinutes = ArrayList<String>()
    private val mSeconds = ArrayList<String>()
    private var mListener: OnSelectListener? = null

    /**
     * Holds the subscription from the latest setCurrentPeriod call. A later call overwrites it
     * without disposing the earlier one.
     */
    private var disposable: Disposable? = null

    constructor(context: Context) : super(context) {
        this.context = context
        val mView = LayoutInflater.from(context).inflate(R.layout.view_select_time_pop, null)
        contentView = mView
        // initView must run before initData, because initData reads the wheel fields that
        // findViewById assigns here; otherwise the !! in setWVAdapter would throw.
        initView(mView)
        initData()
    }

    private fun initView(view: View) {
        findViewById(view)
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        animationStyle = R.style.Dialog_anim_style
        isOutsideTouchable = true
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        // A fully transparent background is set so the popup draws its own layout; the dimming
        // comes from backgroundAlpha, not from this drawable.
        // 设置弹出窗体的背景
        setBackgroundDrawable(ColorDrawable(0x00000000))

        // 添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
        setOnDismissListener {
            // Undoes the 0.5 alpha applied by showAtScreenBottom, however the popup is closed.
            backgroundAlpha(1f)
        }

    }

    private fun initData() {

        // Numbers shorter than two characters get a leading zero: 5 becomes "05", while 15 stays
        // "15".
        val digits = 2// 位数

        for (i in 0..23) {
            if ("$i".length < digits) {
                mHours.add("0$i")
            } else {
                mHours.add("$i")
            }
        }

        // Builds 12 minute labels, from "00" to "55".
        for (i in 0..11) {
            if ("${i * 5}".length < digits) {
                mMinutes.add("0" + i * 5)
            } else {
                mMinutes.add((i * 5).toString())
            }
        }

        // Builds 4 second labels: "00", "15", "30" and "45".
        for (i in 0..3) {
            if (("${i * 15}").length < digits) {
                mSeconds.add("0" + i * 15)
            } else {
                mSeconds.add((i * 15).toString())
            }
        }

        setWVAdapter(mWvHour, mHours)
        setWVAdapter(mWvMinute, mMinutes)
        setWVAdapter(mWvSecond, mSeconds)
    }

    inner class WVAdapter(var mDatas: List<String>) : WheelAdapter<String> {

        override fun getItemsCount(): Int {
            return mDatas.size
        }

        override fun getItem(index: Int): String {
            return mDatas[index]
        }

        override fun indexOf(o: String): Int {
            // Returns the first matching position, or 0 when the label is absent, so indexOf("07")
            // on the minute list gives 0.
            return (0 until mDatas.size).firstOrNull { o == mDatas[it] } ?: 0
        }
    }

    fun setWVAdapter(wheelView: WheelView?, datas: List<String>) {
        // Throws NullPointerException if the layout has no wheel with the expected id.
        wheelView!!.adapter = WVAdapter(datas)
        wheelView.textSize = 52f
        wheelView.isCyclic = false
        wheelView.setTextColorCenter(ContextCompat.getColor(context, R.color.color_333333))
    }


    private var mTvPopTitle: TextView? = null
    private var mWvHour: WheelView? = null
    private var mWvMinute: WheelView? = null
    private var mWvSecond: WheelView? = null


    fun findViewById(view: View) {

        mTvPopTitle = view.findViewById<TextView>(R.id.tv_pop_title)

        mWvHour = view.findViewById<WheelView>(R.id.hour)
        mWvMinute = view.findViewById<WheelView>(R.id.minute)
        mWvSecond = view.findViewById<WheelView>(R.id.second)

        // Each selected label is read by the wheel's current index from the list that feeds that
        // wheel. The popup closes even when no listener is set.
        view.findViewById<View>(R.id.finish).setOnClickListener {
            if (mListener != null) {
                mListener!!.onSelected(
                    mHours[mWvHour!!.currentItem], mMinutes[mWvMinute!!.currentItem],
                    mSeconds[mWvSecond!!.currentItem]
                )
            }
            dismiss()
        }
    }

    fun setCurrentPeriod(hour: String, minute: String, second: String) {

        // The arguments must match the labels exactly: "5" does not match "05" and falls back to
        // the middle item. One array is emitted and then the stream completes.
        disposable = Flowable.create<IntArray>(
            { emitter ->

                val selectItems = intArrayOf(
                    getDefaultItem(mHours, hour),
                    getDefaultItem(mMinutes, minute),
                    getDefaultItem(mSeconds, second)
                )

                emitter.onNext(selectItems)
                // 结束
                emitter.onComplete()

            }, BackpressureStrategy.DROP
        )
            // 指定工作线程
            .subscribeOn(Schedulers.io())
            // 指定回调线程
            .observeOn(AndroidSchedulers.mainThread())
            // 用于订阅
            .subscribe { selectItems ->

                for (i in selectItems.indices) {
                    MyLog.e(Constant.TAG, "item = ${selectItems[i]}")
                }

                // Positions 0, 1 and 2 hold hour, minute and second, in the order the array was
                // built above.
                mWvHour!!.currentItem = selectItems[0]
                mWvMinute!!.currentItem = selectItems[1]
                mWvSecond!!.currentItem = selectItems[2]
            }

    }

    private fun getDefaultItem(datas: List<String>, text: String): Int {
        // If no label matches, the middle index is used: hours 24/2 = 12 gives "12", minutes 12/2
        // = 6 gives "30", and seconds 4/2 = 2 gives "30".
        var selectItem = datas.size / 2
        var i = 0
        for (dt in datas) {
            if (dt == text) {
                MyLog.e(Constant.TAG, "i=$i")
                selectItem = i
                break
            }
            i++
        }
        return selectItem
    }

    fun setPopTitle(title: String) {
        mTvPopTitle!!.text = title
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        mListener = listener
    }

    interface OnSelectListener {
        fun onSelected(hour: String, minute: String, second: String)
    }

    /**
     * 设置窗口显示在屏幕底部
     *
     * @param v 控件
     */
    fun showAtScreenBottom(v: View) {

        // Dims the host window before the popup appears. The context must be an Activity,
        // otherwise the cast throws ClassCastException.
        backgroundAlpha(0.5f)

        //隐藏虚拟按键
        (context as Activity).window.decorView
            .systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

        // The view v only provides the window to attach to. The popup sits at the bottom with zero
        // offsets.
        showAtLocation(v, Gravity.BOTTOM, 0, 0)
        (context as Activity)
            .window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * 设置窗口的背景透明度
     *
     * @param bgAlpha 透明度
     */
    private fun backgroundAlpha(bgAlpha: Float) {
        // The window attributes are read, changed and written back, because the change only
        // applies once the params are set again.
        val params = (context as Activity).window.attributes
        params.alpha = bgAlpha
        (context as Activity).window.attributes = params
    }

    override fun dismiss() {
        super.dismiss()
        // Disposing after closing stops a pending preselection from changing the wheels once the
        // popup has gone.
        if (disposable != null) {
            disposable!!.dispose()
        }
    }

    /**
     * 隐藏虚拟按键
     */
    private fun hideBottomUIMenu() {
        // 隐藏虚拟按键，并且全屏
        val v = (context as AppCompatActivity).window.decorView
        val uiOptions: Int = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        v.systemUiVisibility = uiOptions
    }

}
