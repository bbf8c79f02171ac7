/*
 * Serializable holder pairing an optional title with a selection flag, unselected by default.
 */
package com.zenbenor.ofsugarcane.data.bean

import java.io.Serializable

data class TTYData(
        var title: String? = null,
        var isSelect : Boolean = false
) : Serializable
