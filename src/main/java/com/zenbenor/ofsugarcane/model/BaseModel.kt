/*
 * Base for models that gather Rx subscriptions in one shared CompositeDisposable.
 */
package com.zenbenor.ofsugarcane.model

import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.utils.MyLog

import io.reactivex.disposables.CompositeDisposable

open class BaseModel{

    var mDisposable = CompositeDisposable()

    fun disposed(){
        MyLog.e(Constant.TAG, "释放资源 mDisposable")
        // clear() disposes the held subscriptions but leaves the container open, so later add
        // calls still work.
        mDisposable.clear()
    }

}
