package com.zenbenor.ofsugarcane.utils

import android.util.Base64
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.DirectDecrypter
import com.nimbusds.jose.crypto.DirectEncrypter
import com.nimbusds.jose.jwk.ECKey
import java.io.InputStream
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.KeyAgreement
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * EC P-256 keys, ECDH key agreement and compact JWE (alg "dir", enc A256GCM) for the messages
 * exchanged with the card-payment app.
 */
class UtilCrypto {

    /** A PKCS#8 PEM private key ("BEGIN PRIVATE KEY"). */
    fun loadECPrivateKey(input: InputStream): ECPrivateKey =
        KeyFactory.getInstance("EC").generatePrivate(PKCS8EncodedKeySpec(readPem(input))) as ECPrivateKey

    /** An X.509 SubjectPublicKeyInfo PEM public key ("BEGIN PUBLIC KEY"). */
    fun loadECPublicKey(input: InputStream): ECPublicKey =
        KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(readPem(input))) as ECPublicKey

    private fun readPem(input: InputStream): ByteArray {
        // Header and footer lines are dropped and the rest joined. lines() also splits on CRLF.
        // Several blocks in one file would be joined into one body.
        val body = input.use { it.readBytes().toString(Charsets.US_ASCII) }
            .lines().filter { !it.startsWith("-----") }.joinToString("")
        // Invalid Base64 throws IllegalArgumentException.
        return Base64.decode(body, Base64.DEFAULT)
    }

    /**
     * ECDH shared secret Z, then the one-step KDF of NIST SP 800-56C with SHA-256 (the Concat KDF of
     * RFC 7518 4.6.2, one round): key = SHA-256(00000001 || Z || UTF-8 apiVersion), a 256-bit AES
     * key. Both sides get the same key only with the same apiVersion.
     */
    fun generateECDHSecret(privateKey: ECPrivateKey, publicKey: ECPublicKey, apiVersion: String): SecretKey {
        val agreement = KeyAgreement.getInstance("ECDH")
        agreement.init(privateKey)
        // lastPhase is true because this is a two-party agreement.
        agreement.doPhase(publicKey, true)
        val digest = MessageDigest.getInstance("SHA-256")
        // ByteBuffer is big-endian, so the counter is the four bytes 00 00 00 01.
        digest.update(ByteBuffer.allocate(4).putInt(1).array())
        // For P-256, Z is the 32-byte x-coordinate of the shared point.
        digest.update(agreement.generateSecret())
        digest.update(apiVersion.toByteArray(Charsets.UTF_8))
        // The 32-byte digest is exactly the key length A256GCM needs.
        return SecretKeySpec(digest.digest(), "AES")
    }

    /** Compact JWE of plaintext; the header carries kid and the sender's public JWK. */
    fun encryptWithFormatJWE(kid: String, jwkJson: String, secretKey: SecretKey, alg: JWEAlgorithm, plaintext: String): String {
        // DirectEncrypter accepts only JWEAlgorithm.DIR, so any other alg fails at encrypt.
        val header = JWEHeader.Builder(alg, EncryptionMethod.A256GCM)
            .keyID(kid)
            .jwk(ECKey.parse(jwkJson))
            .build()
        val jwe = JWEObject(header, Payload(plaintext))
        jwe.encrypt(DirectEncrypter(secretKey))
        // The compact form is five Base64URL parts joined by dots.
        return jwe.serialize()
    }

    fun decryptWithFormatJWE(secretKey: SecretKey, jwe: String): String {
        // A malformed string throws ParseException.
        val jweObject = JWEObject.parse(jwe)
        // A wrong key or altered content fails the GCM tag check and throws JOSEException.
        jweObject.decrypt(DirectDecrypter(secretKey))
        return jweObject.payload.toString()
    }
}
