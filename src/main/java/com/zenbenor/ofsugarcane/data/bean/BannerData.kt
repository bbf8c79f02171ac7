/*
 * Banner entry whose name, no and url fields default to null.
 */
package com.zenbenor.ofsugarcane.data.bean

data class BannerData(
        val name: String? = null,
        val no: String? = null,
        val url: String? = null
)
