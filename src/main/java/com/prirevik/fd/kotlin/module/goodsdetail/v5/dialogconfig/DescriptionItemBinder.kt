/*
 * Fills a description row's name and value text views from a ProductDescription.
 */
package com.prirevik.fd.kotlin.module.goodsdetail.v5.dialogconfig

import com.prirevik.fd.bean.ProductDescription
import com.prirevik.fd.databinding.ItemGoodsDetailDescriptionBinding

internal object DescriptionItemBinder : (ItemGoodsDetailDescriptionBinding, Int, ProductDescription?, Boolean) -> Unit {
    override fun invoke(itemBinding: ItemGoodsDetailDescriptionBinding, index: Int, description: ProductDescription?, isSelected: Boolean) {
        // A null description or field becomes an empty string, so both views are always
        // overwritten.
        itemBinding.tvName.text = description?.name ?: ""
        itemBinding.tvValue.text = description?.value ?: ""
    }
}
