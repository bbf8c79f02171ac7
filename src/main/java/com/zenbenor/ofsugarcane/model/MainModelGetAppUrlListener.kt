package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.bean.AppUrl
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.netapi.OnHttpListener
import com.zenbenor.ofsugarcane.utils.MyLog

/**
 * Listener class for AppUrl HTTP requests
 * This class implements the OnHttpListener interface to handle responses from the API
 */
class MainModelGetAppUrlListener : OnHttpListener<AppUrl> {
    
    /**
     * Called when the request is successful
     * @param data The response data containing AppUrl information
     */
    override fun onNext(data: AppUrl) {
        MyLog.e(Constant.TAG, "AppUrl : $data")
        // Only a successful response replaces the stored AppUrl; failures leave the previous value
        // in Realm.
        RealmHelper.getInstance().saveAppUrl(data)
    }
    
    /**
     * Called when the response does not match
     * @param data The response data received
     */
    override fun onNoMatch(data: AppUrl) {
        MyLog.e(Constant.TAG, "App Url Fetch Failed：$data")
    }
    
    /**
     * Called when an error occurs during the request
     * @param t The throwable that caused the error
     */
    override fun onError(t: Throwable?) {
        MyLog.e(Constant.TAG, "App Url Fetch Failed: ${t?.message}")
    }
}
