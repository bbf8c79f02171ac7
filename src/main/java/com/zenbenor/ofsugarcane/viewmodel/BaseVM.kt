/*
 * Shared view-model contract: the load-listener callbacks plus a disposed() teardown hook.
 */
package com.zenbenor.ofsugarcane.viewmodel

import com.zenbenor.ofsugarcane.listener.OnBaseLoadListener

/**
 * ViewModel 基类
 */
interface BaseVM : OnBaseLoadListener {
    fun disposed()
}
