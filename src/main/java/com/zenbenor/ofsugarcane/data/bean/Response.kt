package com.zenbenor.ofsugarcane.data.bean

import java.io.Serializable

/**
 * 数据返回封装
 */
data class Response<T>(var success: Boolean, var msg: String?, var data: T) : Serializable
