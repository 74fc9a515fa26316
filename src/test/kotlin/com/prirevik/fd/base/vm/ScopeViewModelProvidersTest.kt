/*
 * Checks that ScopeViewModelProviders builds a scoped view model with its activity's
 * lifecycleScope, and that a fragment of that activity gets back the very same instance. The view
 * model is requested from the activity first. Then a fragment is committed and the main looper
 * drained, and the fragment asks for the same class.
 */
package com.prirevik.fd.base.vm

import android.app.Application
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.prirevik.fd.module.main.MainActivity
import kotlinx.coroutines.CoroutineScope
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScopeViewModelProvidersTest {

    /**
     * Smallest subclass with the (Application, CoroutineScope) constructor that the provider must
     * fill. Its scope is what the test compares.
     */
    class PageVm(application: Application, scope: CoroutineScope) : ScopeMvvmVm(application, scope)

    @Test
    fun scopedViewModelGetsTheActivityScopeAndIsSharedWithItsFragments() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fromActivity = ScopeViewModelProviders.of(activity).get(PageVm::class.java)

        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "page").commitNow()
        /**
         * Runs any main-thread work that is still queued, so the fragment is fully attached to the
         * activity before the provider is asked for it.
         */
        shadowOf(Looper.getMainLooper()).idle()
        val fromFragment = ScopeViewModelProviders.of(fragment).get(PageVm::class.java)

        assertSame(activity.lifecycleScope, fromActivity.scope)
        /**
         * The same object, not an equal one: the fragment shares the activity's store rather than
         * getting its own.
         */
        assertSame(fromActivity, fromFragment)
    }
}
