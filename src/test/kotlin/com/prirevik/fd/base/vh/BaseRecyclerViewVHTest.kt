/*
 * Checks that BaseRecyclerViewVH binds its row view model into the layout and that the view
 * model's streams end with the outer lifecycle. A row is bound to a model, and its binding is read
 * back from the view to confirm the vm variable and two texts. Then the view model's
 * bindUntilEvent transformer is fetched by reflection, a subject's values are followed across the
 * activity's destroy, and the holder's own lifecycle is checked to be destroyed as well.
 */
package com.prirevik.fd.base.vh

import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import com.prirevik.fd.R
import com.prirevik.fd.base.RxLifecycleTransformer
import com.prirevik.fd.base.vm.BaseRecyclerViewVM
import com.prirevik.fd.databinding.ItemBuyWithPointsBinding
import com.prirevik.fd.module.main.MainActivity
import com.prirevik.fd.module.rewards.buy.BuyWithPointsGoodsModel
import com.prirevik.fd.module.rewards.buy.BuyWithPointsRecyclerVM
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseRecyclerViewVHTest {

    @Test
    fun bindsTheRowViewModelAndEndsItsStreamsWhenTheOuterLifecycleIsDestroyed() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val vm = BuyWithPointsRecyclerVM()
        val vh = object : BaseRecyclerViewVH<ItemBuyWithPointsBinding, BuyWithPointsGoodsModel>(
            FrameLayout(screen.get()), R.layout.item_buy_with_points, vm, outerLifecycle = screen.get().lifecycle
        ) {}
        vh.bind(BuyWithPointsGoodsModel().apply { name = "Trail Shoes"; points = 400 }, 1)
        val binding = DataBindingUtil.getBinding<ItemBuyWithPointsBinding>(vh.itemView)!!
        assertSame(vm, binding.vm)
        assertEquals("Trail Shoes", binding.goodsName.text.toString())
        // A points value of 400 must show as "400 Points".
        assertEquals("400 Points", binding.goodsPoints.text.toString())

        // Called by reflection, with access forced, to get the transformer tied to ON_DESTROY.
        val untilDestroy = BaseRecyclerViewVM::class.java.getDeclaredMethod("bindUntilEvent", Lifecycle.Event::class.java)
            .apply { isAccessible = true }.invoke(vm, Lifecycle.Event.ON_DESTROY)
        val stream = PublishSubject.create<Int>()
        @Suppress("UNCHECKED_CAST")
        val heard = stream.compose(untilDestroy as RxLifecycleTransformer<Int>).test()
        stream.onNext(1)
        // Destroying the activity must end the stream: 2 is not heard, and the stream completes.
        screen.destroy()
        stream.onNext(2)
        heard.assertValues(1).assertComplete()
        assertEquals(Lifecycle.State.DESTROYED, vh.lifecycle.currentState)
    }
}
