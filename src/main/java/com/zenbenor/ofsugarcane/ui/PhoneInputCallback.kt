/*
 * Stores a captured phone number on the activity, copies it to the current order and opens the
 * Kayaaku dialog for that order; when there is no order, only the number is stored.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.utils.MyLog

class PhoneInputCallback(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(phone: String) {
        activity.capturedPhoneNumber = phone
        MyLog.e(Constant.TAG, "📱 Phone captured: '${activity.capturedPhoneNumber}' – showing Kayaaku dialog")
        activity.order?.customerPhone = activity.capturedPhoneNumber
        activity.order?.let { activity.showKayaakuDialog(it) }
    }
}
