/*
 * Starts MainActivity under Robolectric and checks that AppDiffManager's singleton supplies a
 * loading dialog for it and a refresh header of type FDRefreshHeader.
 */
package com.prirevik.appdiff

import com.prirevik.fd.module.main.MainActivity
import com.prirevik.fd.widget.FDRefreshHeader
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDiffManagerTest {

    @Test
    fun givesTheAppsLoadingDialogAndRefreshHeader() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertNotNull(AppDiffManager.instance.createLoadingDialog(activity))
        assertTrue(AppDiffManager.instance.getFDRefreshHeader(activity) is FDRefreshHeader)
    }
}
