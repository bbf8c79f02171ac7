/*
 * Records one machine fault as a Realm object, with its code, description and upload flag, keyed
 * by happenDate.
 */
package com.zenbenor.ofsugarcane.data.bean

import com.zenbenor.ofsugarcane.utils.SPUtil

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.io.Serializable

/**
 * machineIdentifier defaults to SPUtil.getString("machineNo", ""), evaluated on each construction;
 * two faults with the same happenDate share one key.
 */
open class RealmMachineFault(var machineIdentifier:String?= SPUtil.getString("machineNo","")
                             ,var faultCode:String?=null,var faultDesc:String?=null, var uploadStatus:Boolean?=false
                             ,@PrimaryKey var happenDate:String?=null
): RealmObject(),Serializable{

}
