package com.prirevik.fd.bean

/**
 * A bank iDEAL pays through.
 */
class BicData(val name: String?)
