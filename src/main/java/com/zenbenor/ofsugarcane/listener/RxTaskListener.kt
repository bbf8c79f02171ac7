/*
 * Single callback that receives a Long period value through onNext.
 */
package com.zenbenor.ofsugarcane.listener

interface RxTaskListener {
    fun onNext(period: Long)
}
