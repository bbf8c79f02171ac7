/*
 * Immutable serializable pair of machine trade number and QR code.
 */
package com.zenbenor.ofsugarcane.data.bean

import java.io.Serializable

data class PayQRCode(val machineTradeNo: String, val qrcode: String):Serializable
