/*
 * Stores one received MQTT command as a Realm record. create builds it by splitting the message
 * with parseMessage into a command and a timestamp, and it stamps the local receive time as text.
 * New records start unprocessed, with feedback "0".
 */
package com.zenbenor.ofsugarcane.data.bean

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class MqttFeedback : RealmObject() {
    @PrimaryKey
    var id: String = "" // 唯一标识，使用topic_message
    var machineId: Int = 0
    var message: String = "" // 完整消息（如：START_1234567890）
    var topic: String = ""
    var url: String = ""
    var command: String = "" // 命令部分
    var timestamp: Long = 0 // 时间戳部分
    var receivedDatetime: String = ""
    var processed: Boolean = false
    var processedDatetime: String = ""
    var feedback: String = "0"
    var commandCount: Int = 0

    companion object {
        /**
         * 从消息解析命令和时间戳
         * 消息格式：{command}_{timestamp}，例如：START_1234567890
         */
        fun parseMessage(message: String): Pair<String, Long> {
            // This splits on every underscore but reads only the first two parts, so "RUN_A_5"
            // gives command "RUN" and the timestamp falls back because "A" is not a number.
            val parts = message.split("_")
            val command = parts.getOrNull(0) ?: ""
            // If the second part is missing or not numeric, the current time in milliseconds is
            // used.
            val timestamp = parts.getOrNull(1)?.toLongOrNull() ?: System.currentTimeMillis()
            return Pair(command, timestamp)
        }

        /**
         * 创建MQTT反馈对象
         */
        fun create(
            machineId: Int,
            topic: String,
            message: String,
            url: String = "",
            commandCount: Int = 0
        ): MqttFeedback {
            val (command, timestamp) = parseMessage(message)
            // The default locale is used, and receivedDatetime records when the object was built,
            // not the parsed message timestamp.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

            return MqttFeedback().apply {
                // The key joins topic and message, so topic "t" with message "START_1" gives
                // "t_START_1", and the same pair always yields the same key.
                this.id = "${topic}_$message"
                this.machineId = machineId
                this.message = message
                this.topic = topic
                this.url = url
                this.command = command
                this.timestamp = timestamp
                this.receivedDatetime = dateFormat.format(Date())
                this.processed = false
                this.processedDatetime = ""
                this.feedback = "0"
                this.commandCount = commandCount
            }
        }
    }
}
