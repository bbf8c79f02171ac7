/*
 * Formats a double as locale-styled text with at most the given number of decimals, rounding away
 * from zero.
 */
package com.zenbenor.ofsugarcane.utils

import java.math.RoundingMode
import java.text.NumberFormat

object NumberUtil {
    /**
     *
     * @param d 要处理的浮点数
     * @param decimalesNum 最多保留的小数位数
     * @return 返回向上进位后的数，小数点后最多保留指定位数
     */
    fun formatDouble(d: Double, decimalesNum: Int): String {
        val nf: NumberFormat = NumberFormat.getNumberInstance()
        nf.maximumFractionDigits = decimalesNum
        // UP rounds away from zero. With 2 digits, 1.231 gives 1.24 and -1.231 gives -1.24.
        nf.roundingMode =
            RoundingMode.UP //如果不需要向上进位，可以使用RoundingMode.DOWN
        return nf.format(d)
    }
}
