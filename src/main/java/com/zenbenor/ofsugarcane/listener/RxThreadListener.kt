/*
 * Single no-argument callback whose onNext may throw IOException to its caller.
 */
package com.zenbenor.ofsugarcane.listener

import java.io.IOException

interface RxThreadListener {
    @Throws(IOException::class)
    fun onNext()
}
