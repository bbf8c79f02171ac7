/*
 * Realm-stored, serializable record of automatic cleaning settings (cup-count and minute
 * thresholds, two time strings, a version), keyed by an integer id.
 */
package com.zenbenor.ofsugarcane.data.bean

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also generates the no-argument constructor
 * that Realm uses.
 */
@RealmClass
open class MachineCleanSetting(
        var autoCleanByCupNum: Int? = null,
        var autoCleanByMinute: Int? = null,
        var autoCleanTime1: String? = null,
        var autoCleanTime2: String? = null,
        var version: Double = -0.01,
        @PrimaryKey // 主键
        var id: Int = 0

) : RealmObject(), Serializable
