package com.zenbenor.ofsugarcane.utils

import java.util.Locale

/**
 * The sign is kept, e.g. -1.0 gives "-1.00".
 */
object MoneyUtils {

    /** Two decimals with a "." separator whatever the device locale, e.g. 5.5 gives "5.50". */
    fun getMoney(money: Double): String = String.format(Locale.US, "%.2f", money)
}
