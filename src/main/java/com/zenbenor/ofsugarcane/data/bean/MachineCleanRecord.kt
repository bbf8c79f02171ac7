/*
 * Serializable record of an operation's start and end date strings, whose name defaults to
 * AUTO_CLEAN.
 */
package com.zenbenor.ofsugarcane.data.bean

import java.io.Serializable

data class MachineCleanRecord(
    var operationStartDateStr:String? =null,
    var operationEndDateStr:String? =null,
    var operationName:String ="AUTO_CLEAN"
): Serializable
