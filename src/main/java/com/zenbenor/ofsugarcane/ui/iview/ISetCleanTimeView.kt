/*
 * Shows two clean times as strings plus minute and cup-count intervals, each possibly null.
 */
package com.zenbenor.ofsugarcane.ui.iview

interface ISetCleanTimeView : IBaseView {

    fun finishActivity()

    fun setFirstTime(time: String?)

    fun setSecondTime(time: String?)

    fun setMinuteInterval(min: Int?)

    fun setCupNumInterval(cupNum: Int?)
}
