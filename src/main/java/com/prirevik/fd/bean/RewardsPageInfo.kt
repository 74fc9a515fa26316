package com.prirevik.fd.bean

/** The rewards page as the server sees it: what the device last sent, and the user's points. */
class RewardsPageInfo(val timeZone: String?, val systemTime: Long, val systemNotify: String?, val points: Int)
