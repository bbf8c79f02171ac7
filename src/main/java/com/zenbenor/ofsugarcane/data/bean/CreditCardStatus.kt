/*
 * Rebuilds one frame from a byte stream: append is called once per received byte and fills the
 * fields in declaration order, with -1 array slots and null values marking fields still empty.
 * toString renders the collected bytes as uppercase hex, and equals and hashCode compare the
 * arrays by content rather than by reference.
 */
package com.zenbenor.ofsugarcane.data.bean

import com.zenbenor.ofsugarcane.utils.add

import java.io.Serializable

data class CreditCardStatus(
    var firstAddress: Int? = null,
    var secondAddress: Int? = null,
    var dataLength: IntArray = intArrayOf(-1, -1),
    var firstParam: IntArray = intArrayOf(-1, -1),
    var secondParam: IntArray = intArrayOf(-1, -1),
    var callbackParam: IntArray = intArrayOf(),
    var checkBits: Int? = null
) :Serializable{
    // Fills the next empty field with the received byte; returns true once the check byte completes the frame.
    fun append(b: Byte): Boolean {
        // Masks to 0..255, so a byte such as 0xFF reads as 255 and can never match the -1
        // sentinel.
        val i = b.toInt() and 0xff
        firstAddress?.also {
            secondAddress?.also {
                if (dataLength[0]==-1){
                    dataLength[0] = i
                }else if (dataLength[1]==-1){
                    dataLength[1] = i
                }else if (firstParam[0]==-1){
                    firstParam[0] = i
                }else if (firstParam[1]==-1){
                    firstParam[1] = i
                }else if (secondParam[0]==-1){
                    secondParam[0] = i
                }else if (secondParam[1]==-1){
                    secondParam[1] = i
                }else if (checkBits==null){
                    // dataLength[0] counts the whole frame: 2 address, 2 length, 4 parameter and 1
                    // check byte make 9, plus the callback bytes. With dataLength[0] = 11, two
                    // bytes go to callbackParam and the third becomes checkBits.
                    if(dataLength[0]== (9 + callbackParam.size)){
                        checkBits = i
                        return true
                    }else{
                        callbackParam = callbackParam.add(callbackParam,i)
                    }
                }
            }?:run {secondAddress = i}
        }?:run { firstAddress = i }
        // Once checkBits is set, later bytes change no field and still return false.
        return false
    }

    override fun toString(): String {
        var result = "${String.format("%02x",firstAddress)}${String.format("%02x",secondAddress)}${String.format("%02x",dataLength[0])}${String.format("%02x",dataLength[1])}" +
                "${String.format("%02x",firstParam[0])}${String.format("%02x",firstParam[1])}${String.format("%02x",secondParam[0])}${String.format("%02x",secondParam[1])}"
        val sb = StringBuilder(result)
        if (callbackParam.isNotEmpty()) {
            for (i in callbackParam) {
                sb.append(String.format("%02x",i))
            }
        }
        // An unset checkBits is null and prints as NULL after uppercasing, while an unfilled -1
        // slot prints as FFFFFFFF.
        sb.append(String.format("%02x",checkBits))
        return sb.toString().uppercase()
    }

    /**
     * Overridden because a data class compares IntArray fields by reference, whereas contentEquals
     * compares them element by element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CreditCardStatus

        if (firstAddress != other.firstAddress) return false
        if (secondAddress != other.secondAddress) return false
        if (!dataLength.contentEquals(other.dataLength)) return false
        if (!firstParam.contentEquals(other.firstParam)) return false
        if (!secondParam.contentEquals(other.secondParam)) return false
        if (!callbackParam.contentEquals(other.callbackParam)) return false
        if (checkBits != other.checkBits) return false

        return true
    }

    /**
     * Mirrors equals by hashing arrays by content and null fields as 0, so frames that are equal
     * also hash alike.
     */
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
