/*
 * Serializable pairing of a pickup code with its ProductDetail.
 */
package com.zenbenor.ofsugarcane.data.bean

import java.io.Serializable

data class PickUpCode(
    //取货码
    var pickUpCode: String,
    //结果详情
    var productDetail: ProductDetail
) : Serializable {

    /**
     * The text labels the code as pickUpCodeSwitch.
     */
    override fun toString(): String {
        return "PickUpCode(pickUpCodeSwitch='$pickUpCode', productDetail=$productDetail)"
    }

}
