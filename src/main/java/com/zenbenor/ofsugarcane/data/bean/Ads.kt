/*
 * Realm-persisted, serializable ad record keyed by adsId; defaults are empty strings,
 * mediaDimensionId 1 and statusId 2.
 */
package com.zenbenor.ofsugarcane.data.bean

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class Ads(
        @PrimaryKey var adsId: String="",
        var mediaDimensionId:Int = 1,
        var adsUrl: String="",
        var adsName: String="",
        var statusId: Int=2,
        var adsType: String = ""
): RealmObject(), Serializable {
}
