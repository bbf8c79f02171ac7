/*
 * Declares storage for the single cleaning-time setting: save, update, delete, and a lookup that
 * may return null.
 */
package com.zenbenor.ofsugarcane.data.database

import com.zenbenor.ofsugarcane.data.bean.MachineCleanSetting

interface MachineCleanTimeHelper {

    //保存清洗时间
    fun saveMachineCleanTime(data: MachineCleanSetting)

    //删除清洗时间
    fun deleteMachineCleanTime()

    //修改清洗时间
    fun updateMachineCleanTime(data: MachineCleanSetting)

    //查询清洗时间
    fun findMachineCleanTime(): MachineCleanSetting?

}
