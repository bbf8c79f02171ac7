/*
 * Logs every incoming MQTT message and forwards its topic and content to the activity's
 * mqttMessageHandler; while that handler is null, only the log happens.
 */
package com.zenbenor.ofsugarcane.ui

import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.utils.MyLog

class MqttTopicListener(private val activity: MainActivity) : (String, String) -> Unit {
    override fun invoke(topic: String, content: String) {
        MyLog.e(Constant.TAG, "MQTT message: $content on topic: $topic")
        activity.mqttMessageHandler?.handleMessage(topic, content)
    }
}
