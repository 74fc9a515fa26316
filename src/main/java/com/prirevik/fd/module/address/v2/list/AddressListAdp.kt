/*
 * Loads the address list on each load call and wraps every address as a row of type 0. Delete and
 * set-default go to the server first and change no rows here; on success the activity's
 * onDeleteAddressSuccess or onSetDefaultAddressSuccess gets the positions and updates the list.
 * Every request is bound to the activity and ends when it is destroyed.
 */
package com.prirevik.fd.module.address.v2.list

import com.prirevik.fd.R
import com.prirevik.fd.base.adapter.BaseMultiTypeAdp
import com.prirevik.fd.base.net.KApi
import com.prirevik.fd.base.presenter.MultiTypeRecyclerItemData
import com.prirevik.fd.bean.AddressBean
import com.prirevik.fd.databinding.ItemAddressListBinding
import com.prirevik.fd.extensions.runWithContext
import com.prirevik.fd.utils.CommonUtil
import com.trello.rxlifecycle2.android.ActivityEvent

/**
 * The rows of QuickPullLoadFrag's ADDRESS_LIST: the user's addresses, the default one marked. A row's
 * actions, shown when it is swiped open, delete it or make it the default, then tell the activity.
 */
class AddressListAdp(private val activity: AddressListActivity) : BaseMultiTypeAdp() {

    /**
     * done runs after a failure as well as after success.
     */
    fun load(done: () -> Unit) {
        KApi.instance.netPageService.getAddressList().runWithContext(activity, ActivityEvent.DESTROY, { _, msg ->
            CommonUtil.ToastS(msg)
            done()
        }) { data ->
            mDataList = data.list.orEmpty().mapTo(ArrayList()) { MultiTypeRecyclerItemData(0, it) }
            notifyDataSetChanged()
            // The activity gets the whole response after the rows are set.
            activity.refreshData(data)
            done()
            // Once the rows are laid out.
            activity.handler.post { activity.noticeUserScrollEnable() }
        }
    }

    /**
     * One layout for every row, whatever its type.
     */
    override fun layoutOf(itemType: Int) = R.layout.item_address_list

    override fun onBind(holder: Holder, item: MultiTypeRecyclerItemData) {
        val address = item.mData as AddressBean
        (holder.binding as ItemAddressListBinding).run {
            this.address = address
            // A recycled row may still be swiped open.
            root.scrollTo(0, 0)
            // The position is read at click time, not bind time, so a row moved since binding
            // reports where it is now.
            addressDelete.setOnClickListener { delete(address, holder.adapterPosition) }
            addressSetDefault.setOnClickListener { setDefault(address, holder.adapterPosition) }
        }
    }

    private fun delete(address: AddressBean, pos: Int) {
        KApi.instance.netPageService.deleteAddress(address.address_id)
            .runWithContext(activity, ActivityEvent.DESTROY, { _, msg -> CommonUtil.ToastS(msg) }) {
                activity.onDeleteAddressSuccess(pos)
            }
    }

    private fun setDefault(address: AddressBean, pos: Int) {
        // The old default is found before the request, from the rows as they stand, and is null
        // when no row has is_default 1. Example: default at row 2 and row 0 picked gives the
        // activity (0, 2).
        val oldPos = mDataList?.indexOfFirst { (it.mData as AddressBean).is_default == 1 }?.takeIf { it >= 0 }
        KApi.instance.netPageService.setDefaultAddress(address.address_id)
            .runWithContext(activity, ActivityEvent.DESTROY, { _, msg -> CommonUtil.ToastS(msg) }) {
                activity.onSetDefaultAddressSuccess(pos, oldPos)
            }
    }
}
