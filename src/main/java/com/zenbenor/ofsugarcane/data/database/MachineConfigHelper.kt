/*
 * Declares storage for the single machine config: save, update, delete, and a nullable lookup.
 */
package com.zenbenor.ofsugarcane.data.database

import com.zenbenor.ofsugarcane.data.bean.MachineConfig

interface MachineConfigHelper {

    //保存机器配置
    fun saveMachineConfig(data: MachineConfig)

    //删除机器配置
    fun deleteMachineConfig()

    //修改机器配置
    fun updateMachineConfig(data: MachineConfig)

    //查询机器配置
    fun findMachineConfig(): MachineConfig?

}
