/*
 * Marker interfaces with empty default implementations for per-build screen hooks, plus an
 * add-to-cart analytics hook whose goods and attribute values may arrive null.
 */
package com.prirevik.appdiff.bridge

import com.prirevik.fd.bean.Goods

/**
 * Per-app hooks of the main screen and the new-arrivals zone; the default builds add nothing.
 */
interface MainActivityBridge

class DefaultMainActivityBridgeImpl : MainActivityBridge

interface NewZoneActivityBridge

class DefaultNewZoneActivityBridgeImpl : NewZoneActivityBridge

/**
 * Sends add-to-cart to Firebase Analytics in the builds that set one.
 */
interface FirebaseAnalyticsBridge {
    fun trackFirebaseAddToCart(quantity: Int, goods: Goods?, colorAttrValue: String?, sizeAttrValue: String?)
}
