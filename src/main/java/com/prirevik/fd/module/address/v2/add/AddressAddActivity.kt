package com.prirevik.fd.module.address.v2.add

import androidx.appcompat.app.AppCompatActivity

/**
 * The address-add screen, opened by ActivityUtil.toAddressAddAty: so far only the screen that the
 * address list and checkout open.
 */
class AddressAddActivity : AppCompatActivity()
