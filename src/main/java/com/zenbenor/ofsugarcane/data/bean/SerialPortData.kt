/*
 * Builds a serial-port frame from eight header bytes (two addresses and three two-value arrays),
 * then any callback values, then the stored checkBits byte. checkBits() computes a checksum over
 * the same values, and byteArray writes the checkBits field rather than calling it, so the field
 * must be set before the frame is read. equals, hashCode and toString are overridden so that the
 * arrays are compared, hashed and printed by their contents.
 */
package com.zenbenor.ofsugarcane.data.bean

import com.zenbenor.ofsugarcane.utils.add

import java.io.Serializable

data class SerialPortData(
    var firstAddress: Int,
    var secondAddress: Int,
    var dataLength: IntArray,
    var firstParam: IntArray,
    var secondParam: IntArray,
    var callbackParam: IntArray?,
    var checkBits: Int
) : Serializable {

    /**
     * Each value is cut to its low 8 bits by toByte, so 0x1AA becomes 0xAA; dataLength, firstParam
     * and secondParam each need at least two elements, or indexing throws.
     */
    val byteArray: ByteArray get() {
        var frame = ByteArray(8)
        frame[0] = firstAddress.toByte()
        frame[1] = secondAddress.toByte()
        frame[2] = dataLength[0].toByte()
        frame[3] = dataLength[1].toByte()
        frame[4] = firstParam[0].toByte()
        frame[5] = firstParam[1].toByte()
        frame[6] = secondParam[0].toByte()
        frame[7] = secondParam[1].toByte()

        // The local copy of the var property lets the null check smart-cast.
        val callbackParam = callbackParam
        if (callbackParam != null) {
            callbackParam.forEach {
                frame = frame.add(frame, it.toByte())
            }
        }
        // This is the stored field, not a fresh checkBits() result.
        frame = frame.add(frame, checkBits.toByte())
        return frame
    }

    fun checkBits(): Int {
        var result =
           firstAddress + secondAddress +
                    dataLength[0] + dataLength[1] +
                    firstParam[0] + firstParam[1] +
                    secondParam[0] + secondParam[1]
        val callbackParam = callbackParam
        if (callbackParam != null) {
            callbackParam.forEach {
                result += it
            }
        }
        // For a non-negative sum, the hex round trip yields the same number, and % 256 keeps the
        // low byte: a sum of 499 (0x1F3) gives 243 (0xF3).
        return Integer.valueOf(Integer.toHexString(result), 16) % 256
    }


    /**
     * Arrays are compared element by element; a default data-class equals would compare array
     * references.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SerialPortData

        if (firstAddress != other.firstAddress) return false
        if (secondAddress != other.secondAddress) return false
        if (!dataLength.contentEquals(other.dataLength)) return false
        if (!firstParam.contentEquals(other.firstParam)) return false
        if (!secondParam.contentEquals(other.secondParam)) return false
        // A null callbackParam equals only another null.
        if (callbackParam != null) {
            if (other.callbackParam == null) return false
            if (!callbackParam.contentEquals(other.callbackParam)) return false
        } else if (other.callbackParam != null) return false
        if (checkBits != other.checkBits) return false

        return true
    }

    /**
     * Content hashes keep this consistent with equals; a null callbackParam adds 0.
     */
    override fun hashCode(): Int {
        var result = firstAddress
        result = 31 * result + secondAddress
        result = 31 * result + dataLength.contentHashCode()
        result = 31 * result + firstParam.contentHashCode()
        result = 31 * result + secondParam.contentHashCode()
        result = 31 * result + (callbackParam?.contentHashCode() ?: 0)
        result = 31 * result + checkBits
        return result
    }

    override fun toString(): String {
        return "SerialPortData(firstAddress=$firstAddress, secondAddress=$secondAddress, dataLength=${dataLength.contentToString()}, firstParam=${firstParam.contentToString()}, secondParam=${secondParam.contentToString()}, callbackParam=${callbackParam?.contentToString()}, checkBits=$checkBits)"
    }


}
