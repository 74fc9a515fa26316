package com.prirevik.fd.bean.model

import com.prirevik.fd.bean.AddressBean

/**
 * The user's addresses, and the points adding an address earns (getPoint).
 */
class AddressListBean(val getPoint: String?, val list: List<AddressBean>?)
