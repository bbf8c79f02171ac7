package com.zenbenor.ofsugarcane.data.bean

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.io.Serializable

/**
 * 机器配置信息.
 */

@RealmClass
open class MachineConfig(
        var machineCleanSetting: MachineCleanSetting? = null,// 自动清洗配置信息
        var productPrice: ProductPrice? = ProductPrice(), // 产品售价信息
        var machinePayTypeSwitch: MachinePayTypeSwitch? = null,
        @PrimaryKey
        var id: Int = 1 // 主键

) : RealmObject(), Serializable
