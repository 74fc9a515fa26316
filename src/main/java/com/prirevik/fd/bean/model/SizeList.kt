package com.prirevik.fd.bean.model

/**
 * A size the reviews can be filtered by.
 */
class SizeList(val realSize: String, var selected: Boolean = false)
