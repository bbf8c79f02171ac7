/*
 * Builds one device frame a byte at a time. append fills the two address bytes, the two length
 * bytes and the two two-byte parameters, then the payload, then a check byte, and null or -1 marks
 * each slot not yet filled. toString prints the frame as hex. equals and hashCode compare the
 * arrays by their contents.
 */
package com.zenbenor.ofsugarcane.data.bean

import com.zenbenor.ofsugarcane.utils.add
import java.io.Serializable

data class MachineStatus(
        var firstAddress: Int? = null,
        var secondAddress: Int? = null,
        var dataLength: IntArray = intArrayOf(-1, -1),
        var firstParam: IntArray = intArrayOf(-1, -1),
        var secondParam: IntArray = intArrayOf(-1, -1),
        var callbackParam: IntArray = intArrayOf(),
        var checkBits: Int? = null
) : Serializable {

    // Stores the byte in the next unfilled field; returns true once the check byte completes the frame.
    fun append(byte: Byte): Boolean {
        // Masking with 0xFF maps signed bytes to 0..255, so a received byte can never look like
        // the -1 marker.
        val value = (byte.toInt() and 0x000000FF)
        when {

            firstAddress == null -> firstAddress = value
            secondAddress == null -> secondAddress = value
            dataLength[0] == -1 -> dataLength[0] = value
            dataLength[1] == -1 -> dataLength[1] = value
            firstParam[0] == -1 -> firstParam[0] = value
            firstParam[1] == -1 -> firstParam[1] = value
            secondParam[0] == -1 -> secondParam[0] = value
            secondParam[1] == -1 -> secondParam[1] = value
            checkBits == null -> {
                // dataLength[0] counts the whole frame: eight header bytes, the payload and the
                // check byte. With 9 there is no payload, so the ninth byte becomes checkBits at
                // once. Below 9 this test never matches, and the bytes keep going to
                // callbackParam.
                if (dataLength[0] == callbackParam.size + 9) {
                    checkBits = value
                    return true
                }
                callbackParam = callbackParam.add(callbackParam, value)
            }
        }
        // Once checkBits is set no branch matches, so later bytes are dropped and false is
        // returned.
        return false
    }


    override fun toString(): String {
        // Each slot becomes two hex digits, so 26 gives "1a" and then "1A" after uppercasing.
        val sb = StringBuilder(String.format("%02x%02x%02x%02x%02x%02x%02x%02x", firstAddress, secondAddress, dataLength[0], dataLength[1], firstParam[0], firstParam[1], secondParam[0], secondParam[1]))
        if (callbackParam.isNotEmpty()) {
            callbackParam.forEach {
                sb.append(String.format("%02x", it))
            }
        }
        sb.append(String.format("%02x", checkBits))
        return sb.toString().toUpperCase()
    }

    /**
     * The data-class default would compare the IntArray fields by reference, so contentEquals
     * compares their elements instead.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as MachineStatus
        if (firstAddress != other.firstAddress) return false
        if (secondAddress != other.secondAddress) return false
        if (!dataLength.contentEquals(other.dataLength)) return false
        if (!firstParam.contentEquals(other.firstParam)) return false
        if (!secondParam.contentEquals(other.secondParam)) return false
        if (!callbackParam.contentEquals(other.callbackParam)) return false
        if (checkBits != other.checkBits) return false

        return true
    }

    override fun hashCode(): Int {
        var result = firstAddress ?: 0
        result = 31 * result + (secondAddress ?: 0)
        result = 31 * result + dataLength.contentHashCode()
        result = 31 * result + firstParam.contentHashCode()
        result = 31 * result + secondParam.contentHashCode()
        result = 31 * result + callbackParam.contentHashCode()
        result = 31 * result + (checkBits ?: 0)
        return result
    }
}
