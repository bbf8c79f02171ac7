package com.zenbenor.ofsugarcane.utils

/**
 * Returns a new array one element longer; the receiver is ignored and the input array is left
 * unchanged.
 */
fun ByteArray.add(byteArray: ByteArray, newByte: Byte): ByteArray {
    val newByteArray = ByteArray(byteArray.size + 1)

    var i: Int = 0
    byteArray.forEach {
        newByteArray[i++] = it
    }
    newByteArray[byteArray.size] = (newByte)
    return newByteArray
}

/**
 * Same as the ByteArray version: copies array and appends newValue at index array.size.
 */
fun IntArray.add(array: IntArray, newValue: Int) : IntArray{
    val newArray = IntArray(array.size+1)

    var i: Int = 0
    array.forEach {
        newArray[i++] = it
    }
    newArray[array.size] = (newValue)
    return newArray
}
