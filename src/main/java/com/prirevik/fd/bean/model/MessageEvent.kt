package com.prirevik.fd.bean.model

/**
 * What BaseUI screens hear on EventBus.
 */
class MessageEvent(val eventType: EventType, val value1: String = "", val value2: String = "")

enum class EventType {
    fdloginFinish,
    FdLoginIn,
    questionReSolved,
    needHelpSubmit,
    addressDelete,
    hasAddressOrNot,
    address_refresh,
    someGoodsSoldOutEvent,
    cartRefresh
}
