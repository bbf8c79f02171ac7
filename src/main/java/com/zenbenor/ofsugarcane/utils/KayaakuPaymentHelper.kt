/*
 * Builds encrypted sale, void and refund requests for an external POS app, sends them as Android
 * intents, and decrypts and parses the replies into result objects. All requests and replies use
 * one shared symmetric key held in this singleton. initializeKeys loads it from three asset key
 * files, and any create or parse method that finds it missing calls initializeKeys first. Each
 * create method stamps the local time, builds a JSON message, encrypts it as JWE in direct mode
 * and returns an intent pinned to the POS package, or null on failure. The matching parse method
 * reads the Data extra from the returned intent, decrypts it with the same key and treats
 * ResultCode "0" as success; helpers also check for, install or launch the POS app and build
 * transaction IDs.
 */
package com.zenbenor.ofsugarcane.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.zenbenor.ofsugarcane.App
import com.zenbenor.ofsugarcane.data.config.Constant
import java.io.IOException
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.crypto.SecretKey
import kotlin.math.roundToInt
import org.json.JSONObject

/**
 * Helper class for Kayaaku Payment Integration
 */
object KayaakuPaymentHelper {

    /**
     * Loaded by initializeKeys and used there, with the POS app's public key, to produce
     * secretKey; no other method reads it.
     */
    private var thirdAppPrivateKey: ECPrivateKey? = null
    /**
     * The app's own public key, loaded by initializeKeys; every create method wraps it as a JWK
     * and passes it to the encryption call.
     */
    private var thirdAppPublicKey: ECPublicKey? = null
    /**
     * The POS app's public key, read only by initializeKeys when it derives secretKey.
     */
    private var yippiePosPublicKey: ECPublicKey? = null
    /**
     * The single key every request is encrypted with and every reply decrypted with. It stays null
     * until initializeKeys succeeds, and each create and parse method checks it before use.
     */
    private var secretKey: SecretKey? = null

    private const val KAYAAKU_PACKAGE_UAT = "com.finexuscards.yippiepos.uat"
    private const val KAYAAKU_PACKAGE_PROD = "com.finexuscards.yippiepos"
    /**
     * Every install check, store link, launch and intent target below reads this constant, so
     * changing it retargets all of them together.
     */
    private const val KAYAAKU_PACKAGE = KAYAAKU_PACKAGE_PROD

    /**
     * Each create method builds its intent from one of these action strings: ACTION_SALES,
     * ACTION_VOID or ACTION_REFUND.
     */
    private const val ACTION_SALES_UAT = "com.finexuscards.yippiepos.uat.SALES"
    private const val ACTION_SALES = "com.finexuscards.yippiepos.SALES"

    private const val ACTION_VOID_UAT = "com.finexuscards.yippiepos.uat.VOID"
    private const val ACTION_VOID = "com.finexuscards.yippiepos.VOID"

    private const val ACTION_REFUND = "com.finexuscards.yippiepos.REFUND"
    private const val ACTION_REFUND_UAT = "com.finexuscards.yippiepos.uat.REFUND"

    /**
     * Initialize encryption keys from assets
     */
    fun initializeKeys(context: Context) {
        // Only IOException is caught. A missing or unreadable asset leaves secretKey null, so the
        // create methods return null and the parse methods end in their own catch.
        try {
            val utilCrypto = UtilCrypto()

            // Load keys from assets
            val privateKeyInputStream = context.assets.open("private.key")
            // Both this private key and the POS public key must load before the secret step, which
            // dereferences them with !!.
            thirdAppPrivateKey = utilCrypto.loadECPrivateKey(privateKeyInputStream)

            val publicKeyInputStream = context.assets.open("public.key")
            thirdAppPublicKey = utilCrypto.loadECPublicKey(publicKeyInputStream)

            val yippiePublicKeyInputStream = context.assets.open("yippiepos_public_key.key")
            yippiePosPublicKey = utilCrypto.loadECPublicKey(yippiePublicKeyInputStream)

            // Generate shared secret
            val apiVersion = "1.0"
            // The resulting secretKey is the one key that all three create methods encrypt with
            // and all three parse methods decrypt with.
            secretKey = utilCrypto.generateECDHSecret(thirdAppPrivateKey!!, yippiePosPublicKey!!, apiVersion)

            MyLog.e(Constant.TAG, "✓ Kayaaku encryption keys initialized")
        } catch (e: IOException) {
            MyLog.e(Constant.TAG, "❌ Failed to initialize keys: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Check if Kayaaku POS app is installed
     */
    fun isKayaakuInstalled(context: Context): Boolean {
        return try {
            // Throws NameNotFoundException when the package is not installed or not visible to
            // this app, which maps to false. Flags 0 request no extra package details.
            context.packageManager.getPackageInfo(KAYAAKU_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Open Play Store to install Kayaaku app
     */
    fun openKayaakuInPlayStore(context: Context) {
        try {
            // setPackage pins the market URI to the Play Store app. If starting it throws
            // anything, the catch retries with the web URL for the same package id.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("market://details?id=$KAYAAKU_PACKAGE")
                setPackage("com.android.vending")
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // If Play Store app not available, open in browser
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://play.google.com/store/apps/details?id=$KAYAAKU_PACKAGE")
            }
            context.startActivity(intent)
        }

    }

    /**
     * Create sales intent for payment
     */
    fun createSalesIntent(
        context: Context,
        txnID: String,
        email: String,
        password: String,
        amount: Double,
        pymType: String = "00",
        description: String = "",
    ): Intent? {

        // Keys are loaded on first use. If loading still leaves secretKey null, the method returns
        // null instead of an intent, so callers must handle null.
        if (secretKey == null) {
            initializeKeys(context)
        }

        if (secretKey == null) {
            MyLog.e(Constant.TAG, "❌ Secret key not initialized!")
            return null
        }

        return try {
            // Converts to whole cents: 10.5 becomes 1050. Rounding, not truncation, turns a
            // product such as 1998.9999999999998 into 1999. roundToInt throws on NaN, which the
            // catch turns into null.
            val amtCent = (amount * 100).roundToInt()

            // The local timestamp uses the device's time zone, with Latin digits whatever the
            // device's locale.
            val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            // At 14:05:09 this string ends in 140509, and it is the same format used by the void
            // and refund requests.
            val txnDateTime = dateFormat.format(Date())

            // Description is added only when non-empty, so the default "" leaves the key out of
            // the message entirely.
            val jsonMessage = JSONObject().apply {
                put("TxnTyp", "STX")
                put("MsgVer", "1.0")
                put("PmtType", pymType)
                put("CallerDeviceType", "03")
                put("CallerDeviceVer", "3.4.9")
                put("TxnID", txnID)
                put("LocalTxnDTTime", txnDateTime)
                put("Email", email)
                put("Pwd", password)
                // Sends the integer cent value, whereas void and refund send the caller's amount
                // string unchanged.
                put("AmtTxn", amtCent)
                put("CrcyTxn", 458)
                put("OptInEReceipt", "N")
                if(description.isNotEmpty()){
                    put("Description", description)
                }
            }.toString()

            // Mask the password before logging
            MyLog.e(Constant.TAG, "Sales JSON: ${JSONObject(jsonMessage).apply { put("Pwd", "****") }}")

            // The key ID is the transaction ID. DIR is the JOSE algorithm for direct encryption
            // with a shared symmetric key, so no per-message key is wrapped.
            val publicKeyAsJWK: ECKey = ECKey.Builder(Curve.P_256, thirdAppPublicKey!!)
                .keyID(txnID)
                .build()

            val encryptedMessage: String = UtilCrypto().encryptWithFormatJWE(
                txnID,
                publicKeyAsJWK.toJSONString(),
                secretKey!!,
                JWEAlgorithm.DIR,
                jsonMessage
            )

            MyLog.e(Constant.TAG, "Encrypted message created")

            // The intent names the action and the POS app's package, so no other app can take the
            // request; the caller launches it and receives the encrypted reply through the Data
            // extra, read by the parse methods.
            Intent(ACTION_SALES).apply {
                setPackage(KAYAAKU_PACKAGE)
                putExtra("Data", encryptedMessage)
            }
        } catch (e: Exception) {
            // Any failure after the key check, such as JSON, key-building or encryption errors,
            // yields null rather than throwing.
            MyLog.e(Constant.TAG, "Error creating sales intent: ${e.message}")
            e.printStackTrace()
            null
        }
    }

    /**
     * Create void intent for cancelling transaction
     */
    fun createVoidIntent(
        context: Context,
        txnID: String,
        email: String,
        password: String,
        amount: String,
        stan: String,
        authIdResp: String,
        rrn: String,
        mrn: String
    ): Intent? {

        if (secretKey == null) {
            initializeKeys(context)
        }

        // Unlike the sale and refund paths, a missing key returns null here without logging.
        if (secretKey == null) return null

        return try {
            val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            val txnDateTime = dateFormat.format(Date())

            val jsonMessage = JSONObject().apply {
                put("TxnTyp", "VOD")
                put("MsgVer", "1.0")
                put("CallerDeviceType", "03")
                put("CallerDeviceVer", "3.4.9")
                put("TxnID", txnID)
                put("LocalTxnDTTime", txnDateTime)
                put("Email", email)
                put("Pwd", password)
                // The amount and the STAN, AuthIdResp, RRN and MRN values go in as given.
                // PaymentResult carries these same four identifiers from a sale's reply.
                put("AmtTxn", amount)
                put("CrcyTxn", "458")
                put("STAN", stan)
                put("AuthIdResp", authIdResp)
                put("RRN", rrn)
                put("MRN", mrn)
            }.toString()

            val publicKeyAsJWK: ECKey = ECKey.Builder(Curve.P_256, thirdAppPublicKey!!)
                .keyID(txnID)
                .build()

            val encryptedMessage: String = UtilCrypto().encryptWithFormatJWE(
                txnID,
                publicKeyAsJWK.toJSONString(),
                secretKey!!,
                JWEAlgorithm.DIR,
                jsonMessage
            )

            Intent(ACTION_VOID).apply {
                setPackage(KAYAAKU_PACKAGE)
                putExtra("Data", encryptedMessage)
            }
        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "Error creating void intent: ${e.message}")
            // Only the exception message is logged before null is returned.
            null
        }
    }

    /**
     * Create refund intent for refunding completed transaction
     */
    fun createRefundIntent(
        context: Context,
        txnID: String,
        refundTxnID: String,
        email: String,
        password: String,
        amount: String
    ): Intent? {

        if (secretKey == null) {
            initializeKeys(context)
        }

        if (secretKey == null) {
            MyLog.e(Constant.TAG, "❌ Secret key not initialized!")
            return null
        }

        return try {
            val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            val txnDateTime = dateFormat.format(Date())

            val jsonMessage = JSONObject().apply {
                put("MsgVer", "1.0")
                put("CallerDeviceType", "03")
                put("CallerDeviceVer", "3.4.9")
                // Unlike sale and void, this message has no TxnTyp field. It carries two IDs: the
                // new refund's own ID and the original transaction's ID.
                put("RefundTxnID", refundTxnID)
                put("OriTxnID", txnID)
                put("LocalTxnDTTime", txnDateTime)
                put("Email", email)
                put("Pwd", password)
                put("RefundAmt", amount)
                put("CrcyTxn", "458")
                put("OptInPmtAckmnt", "Y")
            }.toString()

            // Mask the password before logging
            MyLog.e(Constant.TAG, "Refund JSON: ${JSONObject(jsonMessage).apply { put("Pwd", "****") }}")

            // The JWK key ID and the first encryption argument use the original transaction ID,
            // not refundTxnID.
            val publicKeyAsJWK: ECKey = ECKey.Builder(Curve.P_256, thirdAppPublicKey!!)
                .keyID(txnID)
                .build()

            val encryptedMessage: String = UtilCrypto().encryptWithFormatJWE(
                txnID,
                publicKeyAsJWK.toJSONString(),
                secretKey!!,
                JWEAlgorithm.DIR,
                jsonMessage
            )

            MyLog.e(Constant.TAG, "✓ Refund request encrypted")

            Intent(ACTION_REFUND).apply {
                setPackage(KAYAAKU_PACKAGE)
                putExtra("Data", encryptedMessage)
            }
        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "❌ Error creating refund intent: ${e.message}")
            e.printStackTrace()
            null
        }
    }

    /**
     * Parse payment result from the returned Intent data
     */
    fun parsePaymentResult(
        data: Intent?
    ): PaymentResult {

        // Every exit from this method returns a PaymentResult, never null, so callers can always
        // read success and errorMessage.
        if (data == null) {
            MyLog.e(Constant.TAG, "No data received from Kayaaku")
            return PaymentResult(
                success = false,
                errorMessage = "No payment data received",
                proNum = 0,
                promoPrice = 0.0
            )
        }


        return try {
            val responseMessage = data.getStringExtra("Data")

            if (responseMessage.isNullOrEmpty()) {
                MyLog.e(Constant.TAG, "Empty encrypted response")
                return PaymentResult(
                    success = false,
                    errorMessage = "Empty response from Kayaaku",
                    proNum = 0,
                    promoPrice = 0.0
                )
            }

            // The reply is logged while still encrypted, before the key check below.
            MyLog.e(Constant.TAG, "Encrypted response: $responseMessage")

            // A process restarted while the POS app was in front has no keys yet: load them first.
            if (secretKey == null) initializeKeys(App.instance)
            // If the key load just above fails, secretKey!! throws, and the catch turns that into
            // a failed result carrying the exception message.
            val decryptedMessage = UtilCrypto().decryptWithFormatJWE(secretKey!!, responseMessage)
            MyLog.e(Constant.TAG, "Decrypted message: $decryptedMessage")

            val jsonResponse = JSONObject(decryptedMessage)
            // optString with an empty default makes absent fields empty strings instead of
            // throwing. Only a failed decryption or malformed JSON reaches the catch.
            val resultCode = jsonResponse.optString("ResultCode", "")
            val respCode = jsonResponse.optString("RespCd", "")
            val orgRespCode = jsonResponse.optString("OrgRespCd", "")
            val txnID = jsonResponse.optString("TxnID", "")
            val stan = jsonResponse.optString("STAN", "")
            val rrn = jsonResponse.optString("RRN", "")
            val authIdResp = jsonResponse.optString("AuthIdResp", "")
            val mrn = jsonResponse.optString("MRN", "")
            val txnDTTime = jsonResponse.optString("TxnDTTime", "")
            val pymScheme = jsonResponse.optString("PaymentScheme", "")


            // Success depends only on ResultCode being exactly "0". RespCd is reported but never
            // checked, and a missing ResultCode counts as failure.
            val isSuccess = resultCode == "0"

            MyLog.e(Constant.TAG, "Payment Json Response : $jsonResponse")
            MyLog.e(Constant.TAG, "Payment result: success=$isSuccess, code=$respCode")

            // referenceNo repeats the transaction ID, and amount, proNum and promoPrice stay zero.
            // pymType takes PaymentScheme, which is "" when absent rather than the class default.
            // timestamp is the parse time in the device's default locale, unlike the Locale.US
            // request timestamps.
            PaymentResult(
                success = isSuccess,
                resultCode = resultCode,
                transactionId = txnID,
                referenceNo = txnID,
                amount = 0.00,
                status = if (isSuccess) "SUCCESS" else "FAILED",
                errorMessage = "",
                responseCode = respCode,
                stan = stan,
                rrn = rrn,
                authIdResp = authIdResp,
                mrn = mrn,
                rawResponse = decryptedMessage,
                timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(System.currentTimeMillis())),
                proNum = 0,
                promoPrice = 0.00,
                pymType = pymScheme
            )
        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "Error parsing payment result: ${e.message}")
            e.printStackTrace()
            // Error results keep the class defaults, so pymType here is the default "FP", not a
            // scheme from the reply.
            PaymentResult(
                success = false,
                errorMessage = "Failed to parse payment result: ${e.message}",
                proNum = 0,
                promoPrice = 0.0
            )
        }
    }

    /**
     * Parse void result from Kayaaku
     */
    fun parseVoidResult(data: Intent?): VoidResult {
        if (data == null) {
            return VoidResult(
                success = false,
                errorMessage = "No response data"
            )
        }

        return try {
            // Same flow as parsePaymentResult: null intent or empty Data gives a failed result,
            // and any later exception is caught.
            val responseMessage = data.getStringExtra("Data")

            if (responseMessage.isNullOrEmpty()) {
                return VoidResult(
                    success = false,
                    errorMessage = "Empty response"
                )
            }

            // Keys are loaded if missing. If that load fails, secretKey!! throws and the catch
            // returns a parse error.
            if (secretKey == null) initializeKeys(App.instance)
            val decryptedMessage = UtilCrypto().decryptWithFormatJWE(secretKey!!, responseMessage)
            MyLog.e(Constant.TAG, "Void response: $decryptedMessage")

            val jsonResponse = JSONObject(decryptedMessage)

            val resultCode = jsonResponse.optString("ResultCode", "")
            val txnID = jsonResponse.optString("TxnID", "")
            val respCode = jsonResponse.optString("RespCd", "")
            val orgRespCode = jsonResponse.optString("OrgRespCd", "")

            val isSuccess = resultCode == "0"

            // On failure errorMessage comes from the reply's Message field, falling back to a
            // fixed text; on success it is empty. Unlike the payment parser, OrgRespCd is kept
            // here.
            VoidResult(
                success = isSuccess,
                resultCode = resultCode,
                transactionId = txnID,
                responseCode = respCode,
                orgResponseCode = orgRespCode,
                errorMessage = if (!isSuccess) jsonResponse.optString("Message", "Void operation failed") else "",
                rawResponse = decryptedMessage
            )
        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "❌ Error parsing void result: ${e.message}")
            VoidResult(
                success = false,
                errorMessage = "Parse error: ${e.message}"
            )
        }
    }

    /**
     * Parse refund result from Kayaaku
     */
    fun parseRefundResult(data: Intent?): RefundResult {
        if (data == null) {
            return RefundResult(
                success = false,
                errorMessage = "No response data"
            )
        }

        return try {
            val responseMessage = data.getStringExtra("Data")

            if (responseMessage.isNullOrEmpty()) {
                return RefundResult(
                    success = false,
                    errorMessage = "Empty response"
                )
            }

            // Same key recovery as the other parsers: a failed load ends in the catch with a parse
            // error.
            if (secretKey == null) initializeKeys(App.instance)
            val decryptedMessage = UtilCrypto().decryptWithFormatJWE(secretKey!!, responseMessage)
            MyLog.e(Constant.TAG, "Refund response: $decryptedMessage")

            val jsonResponse = JSONObject(decryptedMessage)

            val resultCode = jsonResponse.optString("ResultCode", "")
            // The reply is read by RefundTxnID, the refund's own ID, not the original transaction
            // ID sent in OriTxnID.
            val refundTxnID = jsonResponse.optString("RefundTxnID", "")
            val respCode = jsonResponse.optString("RespCd", "")
            val orgRespCode = jsonResponse.optString("OrgRespCd", "")
            val authIdResp = jsonResponse.optString("AuthIdResp", "")
            val htr = jsonResponse.optString("HTR", "")

            val isSuccess = resultCode == "0"

            // errorMessage follows the same rule as the void parser: Message or a fixed fallback
            // on failure, empty on success.
            RefundResult(
                success = isSuccess,
                resultCode = resultCode,
                refundTransactionId = refundTxnID,
                orgResponseCode = orgRespCode,
                responseCode = respCode,
                authIdResp = authIdResp,
                htr = htr,
                errorMessage = if (!isSuccess) jsonResponse.optString("Message", "Refund operation failed") else "",
                rawResponse = decryptedMessage
            )
        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "❌ Error parsing refund result: ${e.message}")
            RefundResult(
                success = false,
                errorMessage = "Parse error: ${e.message}"
            )
        }
    }

    /**
     * Generate unique transaction ID
     */
    fun generateTransactionId(machineNo: String): String {
        val currentTimeMillis = System.currentTimeMillis()

        // A UUID string starts with hex digits, so the first six uppercased give something like
        // A1B2C3. With machine number M01 the ID reads M01_<epoch millis>_A1B2C3, so uniqueness
        // rests on the millisecond time plus these random digits.
        val randomPart = UUID.randomUUID().toString().substring(0, 6).uppercase()
        return "${machineNo}_${currentTimeMillis}_${randomPart}"
    }

    /**
     * Open Kayaaku POS app
     */
    fun openKayaakuPOSApp(context: Context) {
        try {
            // Returns null when the package has no launcher activity or is not visible, and that
            // case only logs.
            val launchIntent = context.packageManager.getLaunchIntentForPackage(KAYAAKU_PACKAGE)
            if (launchIntent != null) {
                context.startActivity(launchIntent)
            } else {
                MyLog.e(Constant.TAG, "Cannot launch Kayaaku POS app")
            }
        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "Error opening Kayaaku POS: ${e.message}")
        }
    }

    /**
     * Data classes for results
     */
    data class PaymentResult(
        val success: Boolean,
        val resultCode: String = "",
        val transactionId: String = "",
        val referenceNo: String = "",
        var amount: Double = 0.0,
        val status: String = "",
        val errorMessage: String = "",
        val responseCode: String = "",
        val stan: String = "",
        val rrn: String = "",
        val authIdResp: String = "",
        val mrn: String = "",
        val rawResponse: String = "",
        val timestamp: String = "",
        var proNum: Int = 0,
        var pymType: String = "FP",
        var promoPrice: Double = 0.00
    )

    /**
     * Each failure path in parseVoidResult sets only success and errorMessage, so the other fields
     * keep their empty defaults.
     */
    data class VoidResult(
        val success: Boolean,
        val resultCode: String = "",
        val transactionId: String = "",
        val responseCode: String = "",
        val orgResponseCode: String = "",
        val errorMessage: String = "",
        val rawResponse: String = ""
    )

    /**
     * htr and authIdResp come from the reply's HTR and AuthIdResp keys. As with VoidResult,
     * failure paths set only success and errorMessage.
     */
    data class RefundResult(
        val success: Boolean,
        val resultCode: String = "",
        val refundTransactionId: String = "",
        val orgResponseCode: String = "",
        val responseCode: String = "",
        val htr: String = "",
        val authIdResp: String = "",
        val errorMessage: String = "",
        val rawResponse: String = ""
    )
}
