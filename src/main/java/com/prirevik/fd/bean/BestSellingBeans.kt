/*
 * Holds the home page's best-selling categories and the pager pages built from them.
 * HomeConvertBestSellingData's defaults describe a normal tab page, and its route_sn is never
 * null.
 */
package com.prirevik.fd.bean

/**
 * A best-selling category of the home page: its tab name, the route_sn its goods are asked by, and
 * is_flash_sale 1 for the flash-sale category, whose tab goes when the sale's countdown ends.
 */
data class BestSellingCategory(val route_sn: String? = null, val name: String? = null, val is_flash_sale: Int = 0)

/**
 * categoryList may be null as well as empty.
 */
class BestSellingCategoryList(val categoryList: List<BestSellingCategory>? = null)

/**
 * One page of the best-selling pager: the category's route_sn; isPlaceholder and hasTabs mark the
 * single page shown, without a tab bar, when there are no categories.
 */
class HomeConvertBestSellingData(val route_sn: String, val isPlaceholder: Boolean = false, val hasTabs: Boolean = true)
