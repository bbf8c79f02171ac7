/*
 * Holds a phone number and a brand_id that defaults to 1.
 */
package com.zenbenor.ofsugarcane.data.bean

data class GetUserRequest(
    val phone_number: String,
    val brand_id:Int = 1
)
