/*
 * Holds one serial-port frame as Int fields and arrays and turns it into bytes. byteArray writes
 * two address bytes, the first two elements of dataLength, firstParam and secondParam, any
 * callbackParam values and then the stored check value. checkBits() sums those same fields so a
 * caller can work out the check value. equals and hashCode compare the arrays by content.
 */
package com.zenbenor.ofsugarcane.data.bean

import com.zenbenor.ofsugarcane.utils.add
import java.io.Serializable

/**
 * 刷卡机串口数据
 */
data class CreditCardSerialPortData(var firstAddress: Int,
                                    var secondAddress: Int,
                                    var dataLength: IntArray,
                                    var firstParam: IntArray,
                                    var secondParam: IntArray,
                                    var callbackParam: IntArray?,
                                    var checkBits: Int): Serializable {
    /**
     * toByte keeps only the low 8 bits of each Int, so 300 becomes 44. dataLength, firstParam and
     * secondParam each need at least two elements, or the indexing throws.
     */
    val byteArray: ByteArray get() {
        var byteArray = byteArrayOf(
            firstAddress.toByte(),
            secondAddress.toByte(),
            dataLength[0].toByte(),
            dataLength[1].toByte(),
            firstParam[0].toByte(),
            firstParam[1].toByte(),
            secondParam[0].toByte(),
            secondParam[1].toByte(),
        )
        // A null callbackParam adds no bytes. Otherwise each element passes through add in order,
        // after the eight fixed bytes.
        callbackParam?.forEach {
            byteArray = byteArray.add(byteArray, it.toByte())
        }
        // This writes the stored checkBits field, not the result of checkBits(). The frame's last
        // byte matches that sum only if the field was set from it.
        byteArray = byteArray.add(byteArray, checkBits.toByte())
        return byteArray
    }

    /**
     * Arrays are compared by content, because the generated data-class equality would compare
     * IntArray references. A null callbackParam equals only another null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CreditCardSerialPortData

        if (firstAddress != other.firstAddress) return false
        if (secondAddress != other.secondAddress) return false
        if (!dataLength.contentEquals(other.dataLength)) return false
        if (!firstParam.contentEquals(other.firstParam)) return false
        if (!secondParam.contentEquals(other.secondParam)) return false
        if (callbackParam != null) {
            if (other.callbackParam == null) return false
            if (!callbackParam.contentEquals(other.callbackParam)) return false
        } else if (other.callbackParam != null) return false
        if (checkBits != other.checkBits) return false

        return true
    }

    /**
     * Mirrors equals with content hashes, so content-equal frames hash alike. A null callbackParam
     * contributes 0.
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

    /**
     * Sums the same fields byteArray writes before the check byte and keeps the low 8 bits;
     * e.g. a sum of 300 gives 44.
     */
    fun checkBits(): Int{
        var sum =firstAddress + secondAddress + dataLength[0] + dataLength[1] + firstParam[0] + firstParam[1] +
                secondParam[0] + secondParam[1]
        callbackParam?.forEach {
            sum += it
        }
        // For a non-negative sum, the hex round trip returns the sum unchanged, so only the % 256
        // narrows it.
        return Integer.valueOf(Integer.toHexString(sum), 16) % 256
    }
}
