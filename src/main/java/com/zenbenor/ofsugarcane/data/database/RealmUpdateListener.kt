/*
 * Upgrades the Realm schema in steps starting from the stored version. Version 1 gains a
 * MachineTemperature class with an int primary key and two double temperatures. Version 2 adds a
 * credit card switch to MachinePayTypeSwitch and credit card price fields to ProductPrice.
 */
package com.zenbenor.ofsugarcane.data.database

import android.util.Log
import com.zenbenor.ofsugarcane.data.config.Constant
import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration

object RealmUpdateListener : RealmMigration {
    /**
     * Each step runs in turn from oldVersion, so going from 1 to 3 applies the version 1 step and
     * then the version 2 step.
     */
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        // newVersion is only logged; the steps are chosen from oldVersion alone.
        Log.e(Constant.TAG, "数据库升级：oldVersion= $oldVersion --- newVersion= $newVersion")
        // A start version other than 1 or 2 matches no step, so the schema is left unchanged.
        var version = oldVersion
        if (version == 1L) {
            Log.e(Constant.TAG, "数据库升级开始...")
            // Create a new schema
            realm.schema.create("MachineTemperature")
                .addField("id", Int::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("machineTemperature", Double::class.java)
                .addField("refrigerationTemperature", Double::class.java)
            version++
        }
        if (version == 2L) {
            val schema = realm.schema
            // The ?. calls skip any class missing from the schema instead of failing.
            schema["MachinePayTypeSwitch"]?.addField("creditCardSwitch", String::class.java)
            // Both ProductPrice fields are added in one chain, so if the class is absent neither
            // is added.
            schema["ProductPrice"]?.addField("creditCardPriceText", String::class.java)?.addField("creditCardPrice", Double::class.java)
            version++
        }

    }
}
