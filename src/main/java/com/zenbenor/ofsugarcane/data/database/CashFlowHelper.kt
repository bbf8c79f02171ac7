/*
 * Declares the storage contract for cash flow records: save, update, find or delete one by its
 * number, and list or delete all.
 */
package com.zenbenor.ofsugarcane.data.database

import com.zenbenor.ofsugarcane.data.bean.CashFlow

interface CashFlowHelper {

    //保存现金流水
    fun saveCashFlow(cashFlow: CashFlow)

    //删除运营流水
    fun deleteCashFlow(cashFlowNo: String)

    //修改运营流水
    fun updateCashFlow(cashFlow: CashFlow)

    //查询运营流水
    fun findCashFlow(cashFlowNo: String): CashFlow?

    //查询运营流水
    fun findCashFlowAll(): List<CashFlow>?


    //删除全部运营流水
    fun deleteCashFlowAll()

}
