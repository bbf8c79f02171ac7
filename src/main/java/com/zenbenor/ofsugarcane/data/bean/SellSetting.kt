/*
 * Two mutable on/off flags, Serializable so the pair can be passed whole.
 */
package com.zenbenor.ofsugarcane.data.bean

import java.io.Serializable

data class SellSetting(var isSwitch1:Boolean,var isSwitch2:Boolean):Serializable {
}
