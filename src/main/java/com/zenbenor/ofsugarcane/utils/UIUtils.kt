/*
 * Gives the application context and converts dp to pixels, rounded to the nearest pixel.
 */
package com.zenbenor.ofsugarcane.utils

import android.content.Context
import com.zenbenor.ofsugarcane.App

object UIUtils {

    fun getContext(): Context = App.instance

    fun dip2px(dp: Int): Int = (dp * getContext().resources.displayMetrics.density + 0.5f).toInt()
}
