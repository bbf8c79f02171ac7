/*
 * Serializable set of three on/off flags, each defaulting to true.
 */
package com.zenbenor.ofsugarcane.data.bean

import java.io.Serializable

data class OtherArgument(
    var isRestart: Boolean = true,
    var isShowTemperature: Boolean = true,
    var isChange: Boolean = true, //是否显示找零
) :
    Serializable
