package com.zenbenor.ofsugarcane.data.bean

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * App 的 Url管理，IOS下载地址，安卓下载地址 ... ..
 */
open class AppUrl(

        @PrimaryKey var id: Int = 0,
        var androidUrl: String? = null,
        var iosUrl: String? = null,
        var lastCheckDate: String? = null
) : RealmObject() {

}
