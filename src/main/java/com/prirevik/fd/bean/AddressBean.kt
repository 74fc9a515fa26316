/*
 * Holds one shipping address as the server sends it, with its id and default flag.
 */
package com.prirevik.fd.bean

/**
 * One of the user's shipping addresses; is_default is 1 for the default one.
 */
class AddressBean {
    var address_id: Int = 0
    var consignee: String? = null
    var tel: String? = null
    var address: String? = null
    var city: String? = null
    var country: String? = null
    var is_default: Int = 0
}
