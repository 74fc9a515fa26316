package com.prirevik.fd.bean

/** One points task; is_completed is 1 when done, 0 when not, null when unknown. */
class PointsListResultData(val is_completed: Int?)
