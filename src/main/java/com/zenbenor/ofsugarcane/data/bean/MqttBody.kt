/*
 * Carries one MQTT message's fields, each nullable and optional when constructed.
 */
package com.zenbenor.ofsugarcane.data.bean

data class MqttBody(
    val machineId: String? = "",
    val message: String? = null,
    val url: String? = null,
    val topic: String? = null,
    val feedback: String? = null,
    val commandCount: Int? = null
)
