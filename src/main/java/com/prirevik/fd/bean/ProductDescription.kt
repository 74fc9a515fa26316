package com.prirevik.fd.bean

/**
 * One row of a goods' description: a property's name and its value.
 */
class ProductDescription(val name: String? = null, val value: String? = null)
