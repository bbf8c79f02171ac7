/*
 * Process-wide event bus. post pushes any object into one PublishProcessor. register returns a
 * subscription that delivers only objects whose runtime class exactly equals the given class, on
 * the main thread. Events posted before a subscriber registers are not replayed to it. Callers
 * keep the returned Disposable and dispose it to stop delivery.
 */
package com.zenbenor.ofsugarcane.utils

import android.util.Log
import com.zenbenor.ofsugarcane.data.config.Constant
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

object RxBus {

    init {
        Log.e(Constant.TAG,"RxBus  init")
    }
    /**
     * toSerialized lets post be called from any thread without overlapping onNext calls.
     */
    private var mBus: FlowableProcessor<Any>? =
        PublishProcessor.create<Any>().toSerialized()

    fun post(any: Any) {
        mBus?.onNext(any)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> register(clazz: Class<T>, consumer: Consumer<T>): Disposable {
        // With an exact class match, a subclass instance never reaches a register made for its
        // superclass or interface. If delivery falls behind, only the latest pending event is
        // kept. An error is only logged, and it ends that subscription.
        return mBus?.filter { it.javaClass == clazz }!!
            .map { o -> o as T }
            .onBackpressureLatest()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                consumer
            ) { throwable ->   MyLog.e(Constant.TAG,"onError =" + throwable.message ) }
    }
}
