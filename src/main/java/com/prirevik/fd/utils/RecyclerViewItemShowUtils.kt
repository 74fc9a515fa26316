package com.prirevik.fd.utils

/**
 * Reports the rows of a list as they come into view.
 */
class RecyclerViewItemShowUtils
