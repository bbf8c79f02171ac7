/*
 * Exercises RealmHelper's record operations directly. Orders and refunds are written, read back
 * and updated, pay type switches are replaced, and the schema migration is stepped from version 1.
 * Reads return detached copies, so edits reach the store only through the update methods. The MQTT
 * test combines MqttMessageHandler, the local feedback records and the backend's check request to
 * show that a command runs once, even after its local record is deleted.
 */
package com.zenbenor.ofsugarcane

import com.zenbenor.ofsugarcane.data.bean.MachinePayTypeSwitch
import com.zenbenor.ofsugarcane.data.bean.NuRefund
import com.zenbenor.ofsugarcane.data.bean.RealmOrder
import com.zenbenor.ofsugarcane.data.database.RealmHelper
import com.zenbenor.ofsugarcane.data.database.RealmUpdateListener
import io.realm.DynamicRealm
import com.zenbenor.ofsugarcane.mqtt.MqttMessageHandler
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The app's records kept through RealmHelper. */
class DataStoreTest : KioskTestBase() {
    /**
     * One helper instance serves every test in the class.
     */
    private val db = RealmHelper.getInstance()

    @Test
    fun orderIsSavedReadBackAndUpdatedInPlace() {
        db.saveOrder(RealmOrder("WXPAY", 9L, 2, "T-1", unitPrice = 6.0, totalPrice = 12.0))
        val read = db.findOrder("T-1")!!
        assertEquals(12.0, read.totalPrice, 0.0)
        read.billStatus = "edited"
        // Changing the copy returned by findOrder leaves the stored billStatus unset.
        assertNull("a read order is a copy", db.findOrder("T-1")!!.billStatus)
        // The making steps report cups one by one: counts add up, other fields stay.
        db.updataOrder("T-1", null, "CupOut", 1)
        // This report adds no success and one failure. The fault code and bill status replace the
        // old ones, while totalPrice is untouched.
        db.updataOrder("T-1", "E50D", "Incomplete", 0, -1, 1)
        // The overload taking a whole order writes its uploadStatus back under the same trade
        // number.
        db.updataOrder(db.findOrder("T-1")!!.apply { uploadStatus = 1 })
        with(db.findOrder("T-1")!!) {
            assertEquals(listOf(1, 1, 1), listOf(productSuccessNum, productFailNum, uploadStatus))
            assertEquals("E50D Incomplete 12.0", "$faultCode $billStatus $totalPrice")
        }
        // The updates never add a second order with trade number T-1.
        assertEquals(1, db.findOrderAll()!!.count { it.machineTradeNo == "T-1" })
        // A refund's result is written onto the stored record.
        db.saveNuRefund(NuRefund(transactionId = "T-1", refundAmount = 6.0))
        val refund = db.findNuRefundByOriginalTxn("T-1")!!.apply { refundStatusId = 1 }
        // Writing the refund result keeps its refundId, stores refundStatusId 1 and sets
        // uploadStatus to 3.
        db.updateNuRefund(refund)
        with(db.findNuRefundByOriginalTxn("T-1")!!) {
            assertEquals(listOf(refund.refundId, 1, 3), listOf(refundId, refundStatusId, uploadStatus))
        }
        // A refund's status is found by its own transaction id.
        db.saveNuRefund(NuRefund(transactionId = "T-2", refundTransactionId = "R-2", refundAmount = 6.0))
        // Looked up by refundTransactionId R-2, not by the original T-2.
        db.updateRefundStatus("R-2", 1)
        assertEquals(1, db.findNuRefundByRefundTxn("R-2")!!.refundStatusId)
    }

    @Test
    fun aStoreFromVersionOneTakesEveryLaterStep() {
        val realm = DynamicRealm()
        realm.schema.create("MachinePayTypeSwitch")
        realm.schema.create("ProductPrice")
        // Two empty classes make up a version 1 store, and migrating to 3 runs each step in
        // between.
        RealmUpdateListener.migrate(realm, 1, 3)
        // The version 2 step has added the field already.
        assertThrows(IllegalArgumentException::class.java) { realm.schema["ProductPrice"].addField("creditCardPrice", Double::class.java) }
    }

    @Test
    fun payTypeIsUpdatedAndFound() {
        db.savePayType(MachinePayTypeSwitch(cashSwitch = "ON", kayaakuPaySwitch = "OFF", version = 1.0))
        // The update replaces both switches and the version on the stored record.
        db.updatePayType(MachinePayTypeSwitch(cashSwitch = "OFF", kayaakuPaySwitch = "ON", version = 1.01))
        with(db.findPayType()!!) { assertEquals("OFF ON 1.01", "$cashSwitch $kayaakuPaySwitch $version") }
    }

    @Test
    fun mqttCommandDoneOnTheServerIsNotRunAgain() {
        activate()
        val topic = "machine/M001"
        val message = "clearcache_1700000000"
        val handler = MqttMessageHandler(RuntimeEnvironment.getApplication())
        val marker = File(RuntimeEnvironment.getApplication().cacheDir, "marker").apply { writeText("x") }
        // The clearcache command empties the cache directory, removing the marker, and sends one
        // feedback report.
        handler.handleMessage(topic, message)
        waitFor("feedback reported") { backend.received("mqtt/feedback").size == 1 }
        assertFalse(marker.exists())
        // The local record lost (a new store): the server's processed flag holds the message back.
        marker.writeText("x")
        // Deleting the local feedback record makes the handler ask the server again about the same
        // topic and message.
        with(db) { deleteMqttFeedback(topic, message) }
        handler.handleMessage(topic, message)
        waitFor("marked processed") { with(db) { isMqttMessageProcessed(topic, message) } }
        assertTrue(marker.exists())
        // Two server checks, one per handling, but feedback only from the first run.
        assertEquals(listOf(2, 1), listOf(backend.received("mqtt/feedback/check").size, backend.received("mqtt/feedback").size))
    }
}
