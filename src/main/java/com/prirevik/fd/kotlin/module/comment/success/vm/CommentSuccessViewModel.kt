/*
 * Holds no state or logic of its own; it only owns the DataCallBack contract that the header's two
 * button clicks go through.
 */
package com.prirevik.fd.kotlin.module.comment.success.vm

import androidx.lifecycle.ViewModel

class CommentSuccessViewModel : ViewModel() {

    /**
     * The header's buttons: view the coupons got, or comment (again) to get more.
     */
    interface DataCallBack {
        fun onViewButtonClick()

        fun onCommentButtonClick()
    }
}
