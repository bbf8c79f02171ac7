/*
 * Realm record keyed by id (default 1) with four ad switch strings defaulting to "OFF" and a
 * version.
 */
package com.zenbenor.ofsugarcane.data.bean

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Advertisement: RealmObject() {
    @PrimaryKey
    var id:Int = 1

    var popupAdSwitch:String? = "OFF"
    var splashAdSwitch:String? = "OFF"
    var videoAdSwitch:String? = "OFF"
    var bannerAdSwitch:String? = "OFF"
    var version: Double = 1.0
}
