/*
 * Lets the user edit a cleaning schedule: a cup count, a minute interval and two clean times in
 * hour:minute:second form. The fragment builds a SetCleanTimeVM around itself. The view model
 * fills the fields through the ISetCleanTimeView setters, and it receives the trimmed field text
 * on submit. Time fields are edited in a popup shown at the bottom of the screen, and the chosen
 * time is written back into the field that was tapped. The view model is disposed in onDestroy.
 */
package com.zenbenor.ofsugarcane.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbenor.ofsugarcane.R
import com.zenbenor.ofsugarcane.ui.base.BaseFragment
import com.zenbenor.ofsugarcane.ui.iview.ISetCleanTimeView
import com.zenbenor.ofsugarcane.view.SelectPeriodPop
import com.zenbenor.ofsugarcane.viewmodel.SetCleanTimeVM
import kotlinx.android.synthetic.main.fragment_clean_time.*

class SetCleanTimeFragment : BaseFragment(), ISetCleanTimeView {
    // Created in initData and disposed in onDestroy; because every use goes through ?., a click
    // that arrives before creation does nothing.
    private var cleanTimeVM: SetCleanTimeVM? = null

    // The popup currently shown, kept so that the next tap can dismiss it before opening another.
    private var selectPeriodPop: SelectPeriodPop? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(activity).inflate(R.layout.fragment_clean_time, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initData runs first so the submit listener finds the view model already set.
        initData()
        initEvent()
    }

    private fun initData() {
        cleanTimeVM = SetCleanTimeVM(this)
    }

    private fun initEvent() {
        submitCleanTime.setOnClickListener {
            // The four values are passed on as trimmed strings and are not parsed here.
            val cupNumText = et_cupNum.text.toString().trim()
            val minuteNumText = et_minuteNum.text.toString().trim()
            val firstTimeText = tv_firstClean.text.toString().trim()
            val secondTimeText = tv_secondClean.text.toString().trim()
            cleanTimeVM?.submitCleanTime(cupNumText, minuteNumText, firstTimeText, secondTimeText)
        }

        tv_firstClean.setOnClickListener { showSelectPop(tv_firstClean, getString(R.string.title_select_first_clean_time)) }

        tv_secondClean.setOnClickListener { showSelectPop(tv_secondClean, getString(R.string.title_select_second_clean_time)) }
    }

    override fun setCupNumInterval(cupNum: Int?) {
        // A null cup count leaves the field empty.
        et_cupNum.setText(cupNum?.toString() ?: "")
    }

    override fun setMinuteInterval(minute: Int?) {
        // Same as the cup count: a null minute interval leaves the field empty.
        et_minuteNum.setText(minute?.toString() ?: "")
    }

    override fun setFirstTime(firstTime: String?) {
        tv_firstClean.text = firstTime
    }

    override fun setSecondTime(secondTime: String?) {
        tv_secondClean.text = secondTime
    }

    private fun showSelectPop(textView: TextView, title: String) {
        // Dismissing the previous popup keeps only one picker on screen when the user switches
        // between the two time fields.
        selectPeriodPop?.dismiss()
        selectPeriodPop = SelectPeriodPop(activity!!).also {
            it.showAtScreenBottom(textView)
        }
        selectPeriodPop?.setPopTitle(title)
        val text = textView.text.toString().trim()
        if (text.isNotEmpty()) {
            // Preselect the current "hour:minute:second" value in the picker
            var hour = ""
            var minute = ""
            var second = ""
            // Only the first three pieces are used: "08:30" gives hour "08", minute "30" and an
            // empty second, and any pieces after the third are dropped.
            val texts = text.split(":")
            texts.forEachIndexed { index, s ->
                if (index == 0) hour = s
                if (index == 1) minute = s
                if (index == 2) second = s
            }
            selectPeriodPop?.setCurrentPeriod(hour, minute, second)
        }
        selectPeriodPop?.setOnSelectListener(object : SelectPeriodPop.OnSelectListener {
            override fun onSelected(hour: String, minute: String, second: String) {
                // Writes the choice back in the same colon form that the parsing above reads, so
                // reopening the picker preselects it.
                textView.text = "$hour:$minute:$second"
            }
        })
    }

    override fun finishActivity() {
        activity?.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        cleanTimeVM?.disposed()
    }
}
