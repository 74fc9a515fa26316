/*
 * Holds tracking payloads as data classes, so they compare and print by value.
 */
package com.prirevik.fd.bean

// What TrackerUtils sends: the page every event names, then each event's own fields.

data class AppCommon(val pageCode: String?, val screenReferrer: String?, val uri: String?)

/**
 * Every field has a default, so a caller fills only the fields an event has.
 */
data class CommonClick(
    val elementName: String = "",
    val elementContent: String? = "",
    val elementUrl: String? = "",
    val listUri: String? = "",
    val listName: String? = "",
    val elementType: String? = "",
    val buttonPos: String? = "",
    val elementId: String? = "",
    val elementPosition: String? = ""
)

/**
 * event alone defaults to null rather than an empty string.
 */
data class CommonImpressionItem(
    val scene: String? = "",
    val name: String? = "",
    val position: String? = "",
    val listName: String? = "",
    val type: String? = "",
    val event: String? = null,
    val leftType: String? = ""
)

data class CommonImpression(val listPageCode: String, val listPageType: String, val impressions: List<CommonImpressionItem>)

data class Screen(val pageCode: String, val pageName: String)

/**
 * There are no defaults, so every field must be passed; pageSize, pageNo and the picture fields
 * take any value, such as AnalysisExt's Ints or Goods' Strings.
 */
data class GoodsClick(
    val listUri: String,
    val listType: String,
    val goodsId: String,
    val thumb: String,
    val pagePosition: String,
    val absolutePosition: String,
    val pageSize: Any?,
    val pageNo: Any?,
    val elementId: String,
    val elementUrl: String,
    val pictureGroup: Any?,
    val pictureBatch: Any?
)

/**
 * price is a Float and quantity an Int, unlike the String fields elsewhere.
 */
data class ProductFieldObject(
    val id: String,
    val name: String,
    val brand: String,
    val category: String,
    val variant: String?,
    val price: Float,
    val quantity: Int,
    val coupon: String?,
    val position: String?,
    val currency: String
)
