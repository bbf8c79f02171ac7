/*
 * Stores a machine temperature and a refrigeration temperature as one Realm record keyed by id,
 * with both at 0.0 until set.
 */
package com.zenbenor.ofsugarcane.data.bean

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class MachineTemperature(
        var machineTemperature: Double = 0.0,
        var refrigerationTemperature: Double = 0.0,
        @PrimaryKey var id: Int = 0
) : RealmObject(), Serializable {
    override fun toString(): String {
        return "MachineTemperature(machineTemperature=$machineTemperature, refrigerationTemperature=$refrigerationTemperature, id=$id)"
    }
}
