/*
 * Callbacks for a load's start, its failure with an optional message, and completion.
 */
package com.zenbenor.ofsugarcane.listener

interface OnBaseLoadListener {

    fun loadStart()

    fun loadFailure(message: String?)

    fun loadComplete()

}
