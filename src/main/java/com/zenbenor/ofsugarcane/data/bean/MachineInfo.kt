package com.zenbenor.ofsugarcane.data.bean

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

/**
 * Keyed by machineId, which defaults to an empty string, so every instance left unset shares that
 * one key.
 */
open class MachineInfo(
		// 主键
		@PrimaryKey
		var machineId: String = "",
		var activeDate: Long? = null,
		var machineNo: String = "",
		var finexusEmail: String = "",
		var finexusPassword: String = "",
		var apiKey: String = ""
) : RealmObject(), Serializable {
	// The payment account password and the API key are masked, so a logged object does not give them away.
	override fun toString(): String {
		return "MachineInfo(machineId='$machineId', activeDate=$activeDate, machineNo='$machineNo', finexusEmail='$finexusEmail', finexusPassword='****', apiKey='****')"
	}
}
