/*
 * Runs the MQTT connection as a sticky background service. onCreate registers a notification
 * channel, builds the message handler and then connects an MqttManager. The manager's callback
 * logs each payload and forwards the topic and payload to that handler. onDestroy disconnects the
 * manager, and START_STICKY lets the system recreate the service after it is killed.
 */
package com.zenbenor.ofsugarcane.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.zenbenor.ofsugarcane.mqtt.MqttManager
import com.zenbenor.ofsugarcane.mqtt.MqttMessageHandler
import com.zenbenor.ofsugarcane.utils.MyLog

class MqttBackgroundService : Service() {

    companion object {
        private const val CHANNEL_ID = "mqtt_service_channel"
        private const val NOTIFICATION_ID = 1001
    }

    private var mqttManager: MqttManager? = null

    private var mqttMessageHandler: MqttMessageHandler? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        createNotificationChannel()

        // The handler is built before connect so that the connect callback already finds it for
        // the first message. The ?.let still skips forwarding if the field is null.
        mqttMessageHandler = MqttMessageHandler(this)

        mqttManager = MqttManager(this).also { manager ->
            manager.connect { topic, payload ->
                MyLog.e("MQTT_SERVICE","Message: $payload")

                mqttMessageHandler?.let {
                    it.handleMessage(topic,payload)
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Make sure service is sticky so Android restarts it
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        mqttManager?.disconnect()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26 (Android 8.0), so older devices skip this
        // step. Creating a channel again with an existing ID does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "MQTT Service",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Keeps MQTT connection alive"
            }

            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }
    }
}
