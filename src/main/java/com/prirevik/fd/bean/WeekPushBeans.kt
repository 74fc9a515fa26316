/*
 * Holds a week-push goods page with its next-page cursor, and a goods list's categories with its
 * top banner; every level may be null.
 */
package com.prirevik.fd.bean

/**
 * A page of a week-push goods list; paging.cursors.after is the cursor of the next page.
 */
class WeekPushGoodsBean(val productsList: ProductsList?) {
    class ProductsList(val data: List<Goods>?, val paging: Paging?)

    class Paging(val cursors: Cursors?)

    class Cursors(val after: String?)
}

/**
 * A goods list's categories; its top banner shows when topBanner.banner has any.
 */
class TypeList(val topBanner: TopBanner?) {
    class TopBanner(val banner: List<Any>?)
}
