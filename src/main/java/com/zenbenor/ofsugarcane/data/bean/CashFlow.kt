/*
 * Realm-stored, serializable cash flow record; a new instance takes its primary key from
 * BaseUtils.generateRandomTradeNo() unless one is passed, and starts with amount 0.0 and
 * uploadStatus 0.
 */
package com.zenbenor.ofsugarcane.data.bean

import com.zenbenor.ofsugarcane.utils.BaseUtils
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.io.Serializable

@RealmClass
open class CashFlow(

        // 账变金额金额
        var amount: Double = 0.0,

        // 主键
        @PrimaryKey var cashFlowNo: String = BaseUtils.generateRandomTradeNo(),

        // 流水发生的时间
        var happenDateStr: String? = null,

        // 机器流水号
        var machineTradeNo: String? = null,

        // 流水交易类型
        var type: String? = null,

        // 流水数据上传状态，默认为 0
        var uploadStatus: Int = 0


) : RealmObject(), Serializable {

    /**
     * Names every field; cashFlowNo is quoted while the nullable fields appear bare, so a null
     * value prints as null.
     */
    override fun toString(): String {
        return "CashFlow(amount=$amount, cashFlowNo='$cashFlowNo', happenDateStr=$happenDateStr, " +
                "machineTradeNo=$machineTradeNo, type=$type, uploadStatus=$uploadStatus)"
    }
}
