package com.prirevik.fd.bean

/**
 * A sort of the reviews, by its label; selected when it is the current one.
 */
class SortBean(val name: String, var selected: Boolean)
