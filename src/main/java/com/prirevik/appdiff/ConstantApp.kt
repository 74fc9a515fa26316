/*
 * Build identifiers, compared against BuildConfig.APP to choose per-build behaviour.
 */
package com.prirevik.appdiff

/**
  * All projects will be managed
  */
object ConstantApp {
    const val APP_FD = "fd"
    const val APP_AD = "ad"
    const val APP_SD = "sd"
    const val APP_EC = "ec"
    const val APP_TD = "td"
    const val APP_BU = "bu"
    const val APP_CB = "cb"
}
