/*
 * Declares storage for the single payment-switch record: save, update, delete, and a nullable
 * lookup.
 */
package com.zenbenor.ofsugarcane.data.database

import com.zenbenor.ofsugarcane.data.bean.MachinePayTypeSwitch

interface PayTypeHelper {

    //保存支付方式开关
    fun savePayType(data: MachinePayTypeSwitch)

    //删除支付方式开关
    fun deletePayType()

    //修改支付方式开关
    fun updatePayType(data: MachinePayTypeSwitch)

    //查询支付方式开关
    fun findPayType(): MachinePayTypeSwitch?

}
