/*
 * Defines ten lowercase command strings and a check that tells whether a given string exactly
 * matches one of them.
 */
package com.zenbenor.ofsugarcane.utils

object MqttCommand {
    const val REFUND            = "refund"
    const val VOID_TRANSACTION  = "voidtransaction"
    const val UPLOAD_SQLITE     = "uploadsqlite"
    const val UPLOAD_LOGS       = "uploadlogs"
    const val TAKE_SCREENSHOT   = "takescreenshot"
    const val CLEAR_CACHE       = "clearcache"
    const val REBOOT            = "reboot"
    const val UPDATE            = "update"
    const val UPDATE_APP        = "updateapp"
    const val MACHINE_STATUS    = "machinestatus"

    /**
     * Matching is exact and case-sensitive, so "Reboot" or " reboot" returns false. A new constant
     * is only accepted once it is also added to the branch below.
     */
    fun isValid(command: String): Boolean {
        return when (command) {
            REFUND, VOID_TRANSACTION, UPLOAD_SQLITE, UPLOAD_LOGS, TAKE_SCREENSHOT,
                CLEAR_CACHE, REBOOT, UPDATE, UPDATE_APP, MACHINE_STATUS -> true
            else -> false
        }
    }
}
