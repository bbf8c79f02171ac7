/*
 * Declares machine fault storage: save and update, delete one by its happen date or delete all,
 * find one matching a given fault, and list all.
 */
package com.zenbenor.ofsugarcane.data.database

import com.zenbenor.ofsugarcane.data.bean.MachineFault

interface MachineFaultHelper {

    //保存机器故障
    fun saveMachineFault(data: MachineFault)

    //删除机器故障
    fun deleteMachineFault(happenDate: String)

    //修改机器故障
    fun updateMachineFault(data: MachineFault)

    //查询机器故障
    fun findMachineFault(machineFault: MachineFault?): MachineFault?

    //查询机器故障
    fun findMachineFaultAll(): List<MachineFault>?

    //删除全部机器故障
    fun deleteMachineFaultAll()

}
