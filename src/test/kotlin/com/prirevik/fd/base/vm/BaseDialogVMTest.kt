/*
 * Shows a points dialog from DialogFactory in MainActivity and taps its button. It then checks
 * that the callback hears onConfirm and then onDismiss, both with BaseDialogVM.CONFIRM_DISMISS,
 * and that the fragment is gone.
 */
package com.prirevik.fd.base.vm

import android.os.Looper
import com.prirevik.fd.R
import com.prirevik.fd.module.main.MainActivity
import com.prirevik.fd.utils.DialogFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseDialogVMTest {

    @Test
    fun confirmReachesOnConfirmThenOnDismissAndClosesTheDialog() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val heard = ArrayList<String>()
        val dialog = DialogFactory.createLuckyDrawPointOrCouponDialog(
            0, "Task done", "You earned points", "10 points", "Get it", "", R.drawable.icon_close,
            object : BaseDialogVM.DialogCallback {
                override fun onConfirm(type: Int) {
                    heard += "confirm $type"
                }

                override fun onDismiss(type: Int) {
                    heard += "dismiss $type"
                }
            })
        dialog.show(activity.supportFragmentManager, "points")
        // Idling runs the pending fragment transaction, so the dialog's view exists before the
        // click.
        shadowOf(Looper.getMainLooper()).idle()

        dialog.requireView().findViewById<android.view.View>(R.id.button)!!.performClick()
        // Idling again lets the dismissal and its callbacks finish before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        val type = BaseDialogVM.CONFIRM_DISMISS
        assertEquals(listOf("confirm $type", "dismiss $type"), heard)
        // No fragment under the tag means the dialog was removed, not just hidden.
        assertNull(activity.supportFragmentManager.findFragmentByTag("points"))
    }
}
