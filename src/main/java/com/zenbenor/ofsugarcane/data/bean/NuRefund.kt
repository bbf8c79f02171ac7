/*
 * Defines a Realm-persisted, serializable refund record; every constructor parameter has a
 * default, which gives Realm a no-argument constructor.
 */
package com.zenbenor.ofsugarcane.data.bean

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable
import java.util.UUID

/**
 * Unless a refundId is passed, each instance gets a fresh random UUID string as its primary key.
 */
open class NuRefund (
        @PrimaryKey var refundId: String = UUID.randomUUID().toString(),

        var transactionId: String = "",
        var refundTransactionId: String = "",
        var mpProductNum: Int = 1,
        var machineIdentifier: String = "",
        var currencyCode: String = "",
        var refundAmount: Double = 0.0,
        var refundDatetime: String = "",
        var refundBy: String = "Finexus",
        var refundStatusId: Int = 2,
        var rawResult: String = "",
        var uploadStatus: Int = 3): RealmObject(), Serializable
