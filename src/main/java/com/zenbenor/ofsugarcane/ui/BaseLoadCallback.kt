/*
 * Drives MainActivity's startup around the product-price load: loadStart shows the loading screen,
 * and loadComplete and loadFailure both run the same permission check and init calls before hiding
 * it. The two end paths differ only in the isDataLoaded flag they set and the failure toast, so
 * the UI starts even when prices could not be loaded.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.listener.OnBaseLoadListener
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.ToastUtil

class BaseLoadCallback(private val activity: MainActivity) : OnBaseLoadListener {
    override fun loadStart() {
        MyLog.e(Constant.TAG, "Loading product prices started...")
        activity.showInitialLoadingScreen()
    }

    override fun loadComplete() {
        MyLog.e(Constant.TAG, "Loading product prices complete ✓")
        activity.isDataLoaded = true
        activity.checkAndRequestPermissions()

        activity.initMqtt()
        activity.initNetworkRetryManager()
        activity.initView()
        activity.initEvent()
        activity.initPayEvent()
        activity.initKayaakuPayment()
        activity.initPhoneInputView()

        activity.hideInitialLoadingScreen()
    }

    override fun loadFailure(message: String?) {
        MyLog.e(Constant.TAG, "Loading product prices failed: $message")
        activity.isDataLoaded = false

        activity.checkAndRequestPermissions()

        activity.initMqtt()
        activity.initNetworkRetryManager()
        activity.initView()
        activity.initEvent()
        activity.initPayEvent()
        activity.initKayaakuPayment()
        activity.initPhoneInputView()

        activity.hideInitialLoadingScreen()
        // A null message falls back to a fixed text, so the toast always has something to show.
        ToastUtil.show(activity, message ?: "Failed to load prices")
    }
}
