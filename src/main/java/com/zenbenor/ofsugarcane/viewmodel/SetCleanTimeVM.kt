/*
 * Edits the automatic-cleaning settings. Construction shows the stored MachineCleanSetting.
 * submitCleanTime validates the four inputs, builds a new setting with a bumped version and hands
 * it to SettingDetailsModel, with this object as load listener. disposed releases the model and
 * finishes the screen.
 */
package com.zenbenor.ofsugarcane.viewmodel

import android.text.TextUtils
import com.zenbenor.ofsugarcane.App
import com.zenbenor.ofsugarcane.data.bean.MachineCleanSetting
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.model.SettingDetailsModel
import com.zenbenor.ofsugarcane.ui.iview.ISetCleanTimeView
import com.zenbenor.ofsugarcane.utils.ToastUtil
import java.util.regex.Pattern

class SetCleanTimeVM(var iSetCleanTimeView: ISetCleanTimeView) : BaseVM {

    private var detailsModel: SettingDetailsModel? = null

    init {
        initData()
    }

    private fun initData() {
        detailsModel = SettingDetailsModel()
        val cleanTime = RealmHelper.getInstance().findMachineCleanTime()
        if (cleanTime != null) {
            iSetCleanTimeView.setCupNumInterval(cleanTime.autoCleanByCupNum)
            iSetCleanTimeView.setMinuteInterval(cleanTime.autoCleanByMinute)
            iSetCleanTimeView.setFirstTime(cleanTime.autoCleanTime1)
            iSetCleanTimeView.setSecondTime(cleanTime.autoCleanTime2)
        }
    }

    override fun disposed() {
        detailsModel?.disposed()
        iSetCleanTimeView.finishActivity()
    }

    fun submitCleanTime(
        cupNumText: String,
        minuteNumText: String,
        firstTimeText: String,
        secondTimeText: String
    ) {
        // Checks run in field order and stop at the first empty field, so each submit shows at
        // most one toast.
        if (TextUtils.isEmpty(cupNumText)) {
            ToastUtil.show(App.getInstance(), "Please enter the interval between cleaning cycles.")
            return
        }
        if (TextUtils.isEmpty(minuteNumText)) {
            ToastUtil.show(App.getInstance(), "Please enter the cleaning interval in minutes.")
            return
        }
        if (TextUtils.isEmpty(firstTimeText)) {
            ToastUtil.show(App.getInstance(), "Please select the first cleaning time.")
            return
        }
        if (TextUtils.isEmpty(secondTimeText)) {
            ToastUtil.show(App.getInstance(), "Please select the second cleaning time.")
            return
        }
        val cleanTiem = MachineCleanSetting()
        // Accepts one to nine digits only. The largest accepted value, 999999999, fits in an Int,
        // so toInt cannot overflow. Signs, spaces and decimals are rejected, while "007" is
        // accepted as 7.
        val match = "^\\d{1,9}$"
        val matcher = Pattern.compile(match).matcher(cupNumText)
        if (matcher.matches()) {
            cleanTiem.autoCleanByCupNum = cupNumText.toInt()
        } else {
            ToastUtil.show(App.getInstance(), "您输入杯数不符合规定")
            return
        }

        // The same rule applies to the minute interval; a failure here returns before anything is
        // saved.
        val matcher1 = Pattern.compile(match).matcher(minuteNumText)
        if (matcher1.matches()) {
            cleanTiem.autoCleanByMinute = minuteNumText.toInt()
        } else {
            ToastUtil.show(App.getInstance(), "您输入分钟数不符合规定")
            return
        }
        // The two times are stored as entered, with no format check.
        cleanTiem.autoCleanTime1 = firstTimeText
        cleanTiem.autoCleanTime2 = secondTimeText
        val data = RealmHelper.getInstance().findMachineCleanTime()
        if (data != null) {
            // Raises the stored version by 0.01, so 2.00 becomes 2.01. With no stored row, the new
            // object keeps its default version.
            cleanTiem.version = data.version + 0.01
        }
        // detailsModel is never null at this point, because initData creates it during
        // construction.
        detailsModel?.setCleanTime(cleanTiem, this)
    }

    override fun loadStart() {
        iSetCleanTimeView.showLoadingDialog()
    }

    override fun loadComplete() {
        iSetCleanTimeView.dismissLoadingDialog()
    }

    override fun loadFailure(message: String?) {

    }
}
