package com.zenbenor.ofsugarcane

import com.zenbenor.ofsugarcane.data.bean.ProductPrice
import com.zenbenor.ofsugarcane.ui.MainActivity
import com.zenbenor.ofsugarcane.utils.SPUtil
import java.net.ServerSocket
import kotlin.concurrent.thread
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** Commands published to a real mosquitto broker reach the running main screen. */
class MqttTest : KioskTestBase() {
    private lateinit var broker: Process
    private lateinit var url: String
    private val brokerLog = StringBuffer()
    private var main: ActivityController<MainActivity>? = null

    @Before
    fun startBrokerAndMain() {
        // The port is found free and then released for mosquitto. Another process could take it in
        // between.
        val port = ServerSocket(0).use { it.localPort }
        url = "tcp://127.0.0.1:$port"
        // The mosquitto binary must be at this path. -v makes it log each subscription, which the
        // wait below relies on.
        broker = ProcessBuilder("/usr/sbin/mosquitto", "-v", "-p", "$port").redirectErrorStream(true).start()
        // Draining the output keeps the broker from blocking on a full pipe. Reading fails once
        // the process is destroyed, hence runCatching.
        thread(isDaemon = true) { runCatching { broker.inputStream.bufferedReader().forEachLine { brokerLog.append(it).append('\n') } } }
        waitFor("broker") { "running" in brokerLog }
        SPUtil.putString("mqtt_broker_url", url)
        activate()
        // Loading goes on to initMqtt once the machine has prices.
        backend.setProductPrices(listOf(ProductPrice(9L)))
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // mosquitto -v logs each subscription as "\t<topic> (QoS n)".
        waitFor("app subscribed", 30) { "machine/M001 (QoS 1)" in brokerLog }
    }

    @After
    fun stopBrokerAndMain() {
        main?.destroy()
        broker.destroy()
        // Waiting for the broker to exit before the next test starts.
        broker.waitFor()
    }

    /**
     * Each publish uses a fresh client id and in-memory persistence, so no session carries over
     * between calls.
     */
    private fun publish(vararg messages: String) = MqttClient(url, MqttClient.generateClientId(), MemoryPersistence()).run {
        connect()
        // QoS 1 and not retained, so the app does not get the messages again when it reconnects.
        messages.forEach { publish("machine/M001", it.toByteArray(), 1, false) }
        disconnect()
        close()
    }

    @Test
    fun uploadSqliteAndTakeScreenshotUpload() {
        publish("uploadsqlite_1001", "takescreenshot_1002")
        waitFor("database copy upload", 30) { backend.received("upload/realm").isNotEmpty() }
        // The copy holds the store, with the feedback record of this very message.
        assertTrue(String(backend.upload("realmFile")).contains("uploadsqlite_1001"))
        waitFor("screenshot upload", 30) { backend.received("upload/screenshot").isNotEmpty() }
        // More than 100 bytes, so an empty or near-empty upload fails.
        assertTrue(backend.upload("screenshot").size > 100)
        waitFor("both reported processed", 30) { backend.received("mqtt/feedback").size == 2 }
    }

    @Test
    fun sameMessageTwiceActsOnceAndUnknownWordDoesNothing() {
        // The screenshot, last in order, marks that the messages before it have been handled.
        publish("uploadsqlite_2001", "uploadsqlite_2001", "shutdown_2002", "takescreenshot_2003")
        waitFor("screenshot upload", 30) { backend.received("upload/screenshot").isNotEmpty() }
        waitFor("reports", 30) { backend.received("upload/realm").isNotEmpty() && backend.received("mqtt/feedback").size >= 2 }
        // The repeated uploadsqlite_2001 is acted on once.
        assertEquals(1, backend.received("upload/realm").size)
        // Neither the repeat nor the unknown word reaches the server check.
        assertEquals(2, backend.received("mqtt/feedback/check").size)
        assertTrue(backend.received("mqtt/feedback").none { "shutdown" in it })
    }
}
