/*
 * Defines the EventBus message and its kinds. Each kind is one shared instance, so screens compare
 * kinds by identity. value1 and value2 carry optional text and are empty by default.
 */
package com.prirevik.fd.bean.model

/**
 * What BaseUI screens hear on EventBus.
 */
class MessageEvent(val eventType: EventType, val value1: String = "", val value2: String = "")

/**
 * The kinds of MessageEvent. Not an enum: screens match only the kinds they handle, in `when`s with
 * no else branch.
 */
class EventType private constructor(private val name: String) {
    override fun toString() = name

    companion object {
        @JvmField val fdloginFinish = EventType("fdloginFinish")
        @JvmField val FdLoginIn = EventType("FdLoginIn")
        @JvmField val questionReSolved = EventType("questionReSolved")
        @JvmField val needHelpSubmit = EventType("needHelpSubmit")
        @JvmField val addressDelete = EventType("addressDelete")
        @JvmField val hasAddressOrNot = EventType("hasAddressOrNot")
        @JvmField val address_refresh = EventType("address_refresh")
        @JvmField val someGoodsSoldOutEvent = EventType("someGoodsSoldOutEvent")
        @JvmField val cartRefresh = EventType("cartRefresh")
    }
}
