/*
 * Holds one machine's payment-method switches as nullable strings, plus a version number and an
 * integer primary key, as a Realm record that is also Serializable.
 */
package com.zenbenor.ofsugarcane.data.bean

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.io.Serializable

/**
 * Realm needs the class to be open and every constructor parameter to have a default, which gives
 * it a no-argument constructor; version stays -0.01 until it is set.
 */
@RealmClass
open class MachinePayTypeSwitch(
        var cashSwitch: String? = null,
        var wechatSwitch: String? = null,
        var alipaySwitch: String? = null,
        var pickUpCodeSwitch: String? = null,
        var freeSwitch: String? = null,
        var creditCardSwitch: String? = null,
        var kayaakuPaySwitch: String? = null,
        var testSwitch: String? = null,
        var version: Double = -0.01,
        @PrimaryKey var id: Int = 0
) : RealmObject(), Serializable {
        override fun toString(): String {
                return "MachinePayTypeSwitch(cashSwitch=$cashSwitch, wechatSwitch=$wechatSwitch, alipaySwitch=$alipaySwitch, pickUpCodeSwitch=$pickUpCodeSwitch, freeSwitch=$freeSwitch, creditCardSwitch=$creditCardSwitch, kayaakuSwitch=$kayaakuPaySwitch, testSwitch=$testSwitch version=$version, id=$id)"
        }
}
