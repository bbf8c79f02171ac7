/*
 * Wraps RxJava 2 Flowables into jobs that start at once: repeating ticks, a countdown, a one-shot
 * delay and a single background run. Each builder subscribes immediately and returns the
 * Disposable, which is the only handle for stopping the job, so callers keep it and release it
 * through dispose. Listener callbacks run on the given scheduler, which defaults to the io pool
 * for repeating and thread work and to the main thread for countdown and delay.
 */
package com.zenbenor.ofsugarcane.utils

import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.listener.RxTaskListener
import com.zenbenor.ofsugarcane.listener.RxThreadListener
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object RxUtil {

    /**
     * 无限循环的任务
     */
    fun rxTask(
        period: Long,
        unit: TimeUnit,
        listener: RxTaskListener?,
        scheduler: Scheduler = Schedulers.io()
    ): Disposable {
        // The first tick, 0, fires at once, then 1, 2 and so on every period; the sequence never
        // completes, so the job runs until disposed. onBackpressureLatest keeps only the newest
        // tick if the listener falls behind.
        return Flowable.interval(0, period, unit)
            .onBackpressureLatest()
            .observeOn(scheduler)
            .doOnNext { period ->
                listener?.onNext(period)
            }
            .doOnError {
                MyLog.e(Constant.TAG, "rxTask throwable=${it.message}")
            }.subscribe()
    }

    /**
     * 无限循环的任务
     * @param initialDelay 延迟时间，单位为 unit.
     * @param period 周期时间，单位为 unit.
     */
    fun rxTask(
        initialDelay:Long,
        period: Long,
        unit: TimeUnit,
        listener: RxTaskListener?,
        scheduler: Scheduler = Schedulers.io()
    ): Disposable {
        // Same as the overload above except that the first tick waits initialDelay; ticks still
        // count up from 0.
        return Flowable.interval(initialDelay, period, unit)
            .onBackpressureLatest()
            .observeOn(scheduler)
            .doOnNext { period ->
                listener?.onNext(period)
            }
            .doOnError {
                MyLog.e(Constant.TAG, "rxTask throwable=${it.message}")
            }.subscribe()
    }

    /**
     * 倒计时的任务
     */
    fun rxCountDown(
        period: Long,
        countDownTime: Long,
        unit: TimeUnit,
        listener: RxTaskListener?,
        scheduler: Scheduler = AndroidSchedulers.mainThread()
    ): Disposable {
        return Flowable.interval(0, period, unit)
            .onBackpressureLatest()
            .observeOn(scheduler)
            .doOnNext { x ->
                listener?.onNext(countDownTime - x - 1)
            }
            .take(countDownTime)
            .doOnError {
                MyLog.e(Constant.TAG, "rxTask throwable=${it.message}")
            }.subscribe()
    }

    /**
     * 延迟执行的任务
     */
    fun time(
        delay: Long,
        unit: TimeUnit,
        listener: RxTaskListener?,
        scheduler: Scheduler = AndroidSchedulers.mainThread()
    ): Disposable {
        // Emits a single 0 after delay on scheduler and then completes, so the listener runs
        // exactly once.
        return Flowable.timer(delay, unit, scheduler)
            .doOnNext {
                listener?.onNext(it)
            }
            .doOnError {
                MyLog.e(Constant.TAG, "rxTask throwable=${it.message}")
            }.subscribe()
    }

    /**
     * 新的线程
     */
    fun newThread(listener: RxThreadListener?, scheduler: Scheduler = Schedulers.io()): Disposable {
        // The create body only calls the listener; subscribeOn makes that call happen on the
        // scheduler's thread when subscribe runs.
        return Flowable.create<Any>({
            listener?.onNext()
        }, BackpressureStrategy.ERROR)
            .subscribeOn(scheduler)
            .doOnError {
                MyLog.e(Constant.TAG, "rxTask throwable=${it.message}")
            }.subscribe()
    }

    /**
     * Accepts null and already disposed handles, so callers can call it on a stored field without
     * checking it first.
     */
    fun dispose(disposable: Disposable?) {
        if (disposable == null) {
            return
        }
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

}
