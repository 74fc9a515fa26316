/*
 * Maps the current build, read from BuildConfig.APP, to its shipping ids for cash on delivery,
 * expedited and standard shipping. All three functions walk the same if-chain, so a new build must
 * be added to each of them to keep them in step. The ec build and any unknown value fall through
 * to the fd ids, and bu and cb share one branch.
 */
package com.prirevik.appdiff

object ShippingSmIdConstant {
    /**
     * Each build's ids follow the order expedited, standard, cash on delivery, for example fd 4,
     * 5, 6 and td 13, 14, 15. The bu and cb builds repeat the ad ids 7, 8 and 9.
     */
    private const val SHIPPING_COD_FD = 6
    private const val SHIPPING_EXPEDITED_FD = 4
    private const val SHIPPING_STANDARD_FD = 5
    private const val SHIPPING_COD_AD = 9
    private const val SHIPPING_EXPEDITED_AD = 7
    private const val SHIPPING_STANDARD_AD = 8
    private const val SHIPPING_COD_SD = 12
    private const val SHIPPING_EXPEDITED_SD = 10
    private const val SHIPPING_STANDARD_SD = 11
    private const val SHIPPING_COD_TD = 15
    private const val SHIPPING_EXPEDITED_TD = 13
    private const val SHIPPING_STANDARD_TD = 14
    private const val SHIPPING_COD_BU = 9
    private const val SHIPPING_EXPEDITED_BU = 7
    private const val SHIPPING_STANDARD_BU = 8
    private const val SHIPPING_COD_CB = 9
    private const val SHIPPING_EXPEDITED_CB = 7
    private const val SHIPPING_STANDARD_CB = 8
    /**
     * Example: with APP "cb" the fifth branch matches and returns SHIPPING_COD_BU, 9. With APP
     * "ec" no branch matches and the fd value 6 comes back.
     */
    fun shippingCod(): Int {
        return if (ConstantApp.APP_FD == BuildConfig.APP) {
            SHIPPING_COD_FD
        } else if (ConstantApp.APP_AD == BuildConfig.APP) {
            SHIPPING_COD_AD
        } else if (ConstantApp.APP_SD == BuildConfig.APP) {
            SHIPPING_COD_SD
        } else if (ConstantApp.APP_TD == BuildConfig.APP) {
            SHIPPING_COD_TD
        } else if (ConstantApp.APP_BU == BuildConfig.APP || ConstantApp.APP_CB == BuildConfig.APP) {
            SHIPPING_COD_BU
        } else {
            SHIPPING_COD_FD
        }
    }

    /**
     * Same branch order as shippingCod, so APP "td" returns 13 and APP "ec" returns 4.
     */
    fun shippingExpedited(): Int {
        return if (ConstantApp.APP_FD == BuildConfig.APP) {
            SHIPPING_EXPEDITED_FD
        } else if (ConstantApp.APP_AD == BuildConfig.APP) {
            SHIPPING_EXPEDITED_AD
        } else if (ConstantApp.APP_SD == BuildConfig.APP) {
            SHIPPING_EXPEDITED_SD
        } else if (ConstantApp.APP_TD == BuildConfig.APP) {
            SHIPPING_EXPEDITED_TD
        } else if (ConstantApp.APP_BU == BuildConfig.APP || ConstantApp.APP_CB == BuildConfig.APP) {
            SHIPPING_EXPEDITED_BU
        } else {
            SHIPPING_EXPEDITED_FD
        }
    }

    /**
     * Same branch order again, so APP "sd" returns 11 and APP "bu" or "cb" returns 8.
     */
    fun shippingStandard(): Int {
        return if (ConstantApp.APP_FD == BuildConfig.APP) {
            SHIPPING_STANDARD_FD
        } else if (ConstantApp.APP_AD == BuildConfig.APP) {
            SHIPPING_STANDARD_AD
        } else if (ConstantApp.APP_SD == BuildConfig.APP) {
            SHIPPING_STANDARD_SD
        } else if (ConstantApp.APP_TD == BuildConfig.APP) {
            SHIPPING_STANDARD_TD
        } else if (ConstantApp.APP_BU == BuildConfig.APP || ConstantApp.APP_CB == BuildConfig.APP) {
            SHIPPING_STANDARD_BU
        } else {
            SHIPPING_STANDARD_FD
        }
    }
}
