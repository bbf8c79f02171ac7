/*
 * Declares storage for the single machine temperature record: save, update, delete, and a nullable
 * lookup.
 */
package com.zenbenor.ofsugarcane.data.database

import com.zenbenor.ofsugarcane.data.bean.MachineTemperature

interface TemperatureHelper {

    //保存温度
    fun saveTemperature(temperature: MachineTemperature)

    //删除温度
    fun deleteTemperature()

    //修改温度
    fun updateTemperature(temperature: MachineTemperature)

    //查询机器温度
    fun findTemperature(): MachineTemperature?
    
}
