/*
 * Declares order storage keyed by machine trade number: save, find, list, delete one or all, and
 * two update forms. In the field-wise update, every field but the trade number has a default, so
 * callers pass only what changes.
 */
package com.zenbenor.ofsugarcane.data.database

import com.zenbenor.ofsugarcane.data.bean.RealmOrder

interface OrderHelper {

    //保存订单
    fun saveOrder(order: RealmOrder)

    //删除订单(根据机器交易号)
    fun deleteOrderInfo(machineTradeNo: String)

    //修改订单(根据机器交易号)
    fun updataOrder(machineTradeNo: String?, faultCode: String? = null, billStatus: String? = null, productSuccessNum: Int = 0,
        uploadStatus: Int = -1, productFailNum: Int = 0, usedNum: Int = 0, realReceived: Double = 0.0, machineReturnDateStr: String? = null)

    //修改订单
    fun updataOrder(order: RealmOrder)

    //查询订单(根据机器交易号)
    fun findOrder(machineTradeNo: String): RealmOrder?

    //查询订单
    fun findOrderAll(): List<RealmOrder>?

    //删除全部订单
    fun deleteOrderAll()

}
