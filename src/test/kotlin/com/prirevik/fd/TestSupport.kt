/*
 * Shared test helpers: a JUnit rule that runs ShopServer around each test, a looper wait for the
 * server's answers, a short settle step and a top anchor view for popups.
 */
package com.prirevik.fd

import android.os.Looper
import com.prirevik.fd.base.net.KApi
import com.prirevik.stubs.server.ShopServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Runs the replacement shop server for a test and points KApi at it.
 */
class ShopServerRule : ExternalResource() {
    lateinit var server: ShopServer

    override fun before() {
        server = ShopServer().start()
        // Set in before, so the address is in place before the test body creates any activity.
        System.setProperty(KApi.BASE_URL, server.baseUrl)
    }

    /**
     * ExternalResource calls this after the test, even when the test fails.
     */
    override fun after() = server.stop()
}

/**
 * Idles the main looper until done, as answers from the server's thread arrive there a moment later.
 */
fun idleUntil(what: String = "the server's answer", done: () -> Boolean) {
    // A hard limit of 10 s; reaching it throws IllegalStateException with the message naming what.
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "Waited in vain for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        // Sleeping lets the server's thread post its answer before the next check.
        Thread.sleep(10)
    }
}

/**
 * Runs what is due on the main looper within the next half second: layout passes and short animations.
 */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))

/**
 * A bar at the top of the activity's content, for drop-downs to hang from.
 */
fun android.app.Activity.topAnchor(): android.view.View = android.view.View(this).also {
    // Width -1 is MATCH_PARENT and the height is 100 px. The view is added last, so it sits over
    // the existing content.
    findViewById<android.view.ViewGroup>(android.R.id.content).addView(it, android.view.ViewGroup.LayoutParams(-1, 100))
}
