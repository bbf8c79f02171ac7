package com.zenbenor.ofsugarcane.data.bean

import java.io.Serializable

/**
 * A published app version. vsCode joins the version name's digits ("1.0.7" gives 107), the scheme
 * SettingVM compares against.
 */
class VersionInfo(
        var apkName: String? = null,
        var apkUrl: String? = null,
        var upContent: String? = null,
        var vsName: String? = null,
        var vsCode: Int = 0
) : Serializable
