/*
 * Declares product price storage. The lookup by product id may return null, while the list of all
 * prices is never null.
 */
package com.zenbenor.ofsugarcane.data.database

import com.zenbenor.ofsugarcane.data.bean.ProductPrice

interface ProductPriceHelper {

    //保存产品价格
    fun saveProductPrice(data: ProductPrice)

    //删除产品价格
    fun deleteProductPrice()

    //修改产品价格
    fun updateProductPrice(data: ProductPrice)

    //查询产品价格
    fun findProductPrice(productId: Int): ProductPrice?

    //查询产品价格
    fun findProductPriceAll(): List<ProductPrice>

}
