/*
 * Keeps at most one Paho async client, which connects to the broker stored in settings and
 * subscribes to this machine's topic. connect builds the client and installs callbacks that
 * subscribe again on every connect and pass each payload as text to the caller's handler. open
 * then starts the connection, and a failed attempt schedules open again after 10 s, but only while
 * client still holds the same instance. disconnect clears client before tearing the connection
 * down, so no retry reopens it.
 */
package com.zenbenor.ofsugarcane.mqtt

import android.content.Context
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.listener.RxTaskListener
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.RxUtil
import com.zenbenor.ofsugarcane.utils.SPUtil
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * One MQTT connection: broker from SP "mqtt_broker_url", topic "machine/<SP machineNo>".
 * Paho re-connects a lost connection itself; a failed first connect is tried again every 10 s.
 */
class MqttManager(context: Context) {

    private var client: MqttAsyncClient? = null
    private var retryDisposable: Disposable? = null

    fun connect(onMessage: (topic: String, payload: String) -> Unit) {
        // A second call while a client exists is ignored, so it opens no second connection and
        // does not replace the first message handler.
        if (client != null) return
        val machineNo = SPUtil.getString("machineNo", "")
        // With no machine number, client stays null, so a later call made after activation can
        // still connect.
        if (machineNo.isEmpty()) {
            MyLog.e(Constant.TAG, "MQTT: no machine number, not connecting")
            return
        }
        val topic = "machine/$machineNo"
        try {
            // Each client gets a new random id and in-memory persistence, so no in-flight state
            // outlives the process.
            val c = MqttAsyncClient(SPUtil.getString("mqtt_broker_url", "tcp://127.0.0.1:1883"),
                MqttAsyncClient.generateClientId(), MemoryPersistence())
            c.setCallback(object : MqttCallbackExtended {
                // The session is clean, so every (re)connect subscribes again.
                override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                    MyLog.e(Constant.TAG, "MQTT connected to $serverURI, subscribing $topic")
                    try {
                        // QoS 1 is at-least-once delivery, so the same message can arrive twice;
                        // MqttMessageHandler drops repeats.
                        c.subscribe(topic, 1)
                    } catch (e: Exception) {
                        MyLog.e(Constant.TAG, "MQTT subscribe failed: ${e.message}")
                    }
                }

                override fun connectionLost(cause: Throwable?) {
                    MyLog.e(Constant.TAG, "MQTT connection lost: ${cause?.message}")
                }

                // An exception thrown here would make Paho drop the connection.
                override fun messageArrived(topic: String, message: MqttMessage) {
                    try {
                        // The payload bytes are decoded with the platform's default charset, which
                        // is UTF-8 on Android.
                        onMessage(topic, String(message.payload))
                    } catch (e: Exception) {
                        MyLog.e(Constant.TAG, "MQTT message failed: ${e.message}")
                    }
                }

                override fun deliveryComplete(token: IMqttDeliveryToken?) {}
            })
            // client is assigned before open, so the retry's identity check matches this instance.
            client = c
            open(c)
        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "MQTT client failed: ${e.message}")
        }
    }

    private fun open(c: MqttAsyncClient) {
        try {
            // Paho's automatic reconnect only covers a connection that has succeeded once; a
            // failed first connect relies on the retry in onFailure.
            c.connect(MqttConnectOptions().apply { isAutomaticReconnect = true }, null,
                object : IMqttActionListener {
                    override fun onSuccess(token: IMqttToken?) {}

                    override fun onFailure(token: IMqttToken?, e: Throwable?) {
                        MyLog.e(Constant.TAG, "MQTT connect failed: ${e?.message}, retry in 10 s")
                        // The retry is kept so that disconnect can dispose it; the identity check
                        // skips it if disconnect or a new client has replaced c in the meantime.
                        retryDisposable = RxUtil.time(10, TimeUnit.SECONDS, object : RxTaskListener {
                            override fun onNext(period: Long) {
                                if (client === c) open(c)
                            }
                        }, Schedulers.io())
                    }
                })
        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "MQTT connect failed: ${e.message}")
        }
    }

    fun disconnect() {
        RxUtil.dispose(retryDisposable)
        val c = client ?: return
        // Clearing client first lets a later connect build a new client and makes a pending retry
        // stop.
        client = null
        try {
            // Disconnects with no quiesce time and waits at most 1000 ms; close(true) then
            // releases the client even if that disconnect failed.
            c.disconnectForcibly(0, 1000)
        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "MQTT disconnect: ${e.message}")
        }
        try {
            c.close(true)
        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "MQTT close: ${e.message}")
        }
    }
}
