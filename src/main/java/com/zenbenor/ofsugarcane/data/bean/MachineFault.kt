/*
 * Realm-stored, serializable record of one machine fault, keyed by its happen date string, holding
 * a fault code, description and upload flag.
 */
package com.zenbenor.ofsugarcane.data.bean

import com.zenbenor.ofsugarcane.utils.SPUtil
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.io.Serializable

@RealmClass
open class MachineFault(
        var machineIdentifier: String? = SPUtil.getString("machineNo", ""),
        var faultCode: String? = null,
        var faultDesc: String? = null, // 故障描述
        var uploadStatus: Boolean? = false,
        @PrimaryKey
        var happenDateStr: String? = null
) : RealmObject(), Serializable {
    /**
     * uploadStatus is left out of this text.
     */
    override fun toString(): String {
        return "MachineFault(machineIdentifer=$machineIdentifier" +
                " , faultCode=$faultCode" +
                ", faultDesc=$faultDesc" +
                ", happenDateStr=$happenDateStr)"
    }
}
