package com.prirevik.fd.vc

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import com.prirevik.fd.R
import com.prirevik.fd.bean.AppCommon
import com.prirevik.fd.bean.CommonClick
import com.prirevik.fd.bean.Goods
import com.prirevik.fd.bean.GoodsGallery
import com.prirevik.fd.bean.StyleAttr
import com.prirevik.fd.databinding.DialogCommonAdd2CartAdapterBinding
import com.prirevik.fd.extensions.setVisibilityOnce
import com.prirevik.fd.kotlin.module.comment.CommentGalleryAty
import com.prirevik.fd.manager.UserInfoManager
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.utils.KActivityUtils
import com.prirevik.fd.utils.TrackerUtils
import com.prirevik.fd.widget.AnimateDialogFragment
import org.jetbrains.anko.bundleOf

class CommonAdd2CartVCAdapter : AnimateDialogFragment.IKeyboardCallback, View.OnTouchListener,
  View.OnClickListener {
  private var mCurVirtualGoodsId = 0
  private var mCurColorStyleId = 0
  private var mCurSizeStyleId = 0
  private var mOpenType = 0

  private var mProduct: Goods? = null

  // 是否是正价商品
  private var isOnSale = true

  private var mCurColorStyleAttr: StyleAttr? = null

  private var currentAddNum = 1

  /**
   * Maps a color style id, as a string, to the index of its first picture in pictureList.
   */
  private val colorStyleFirstPosition: HashMap<String, Int> = HashMap()

  private val pictureList: MutableList<GoodsGallery> = mutableListOf()

  private lateinit var mContext: AppCompatActivity
  private lateinit var mBinding: DialogCommonAdd2CartAdapterBinding
  private lateinit var dismissF: (Int) -> Unit
  private lateinit var dialogFragment: AnimateDialogFragment
  private var pageCode: String? = null
  private var screenReferrer: String? = null
  private var uri: String? = null
  private var isGift = false


  private fun formatCurrentFtvColor() {
    // The minus icon is enabled only above 1 and the plus icon only below 100, matching the clamps
    // in the click handlers.
    mBinding.ftvSub.setImageResource(if (currentAddNum > 1) R.drawable.cart_sub_clickable else R.drawable.cart_sub_un_clickable)
    mBinding.ftvAdd.setImageResource(if (currentAddNum < 100) R.drawable.cart_add_clickable else R.drawable.cart_add_un_clickable)
  }

  private fun releaseEtFocus() {
    val viewToken = mBinding.ftvNum.windowToken
    hideKeybord(viewToken)
    formatInputEditNum()
  }

  private fun initView() {
    initToucheClick()
    mBinding.addNum = currentAddNum
    // 加
    mBinding.ftvAdd.setOnClickListener {
      // Quantity stays within 1..100; an increment past 100 is undone without rebinding, so the
      // shown number stays at 100.
      currentAddNum++
      if (currentAddNum > 100) {
        currentAddNum = 100
      } else {
        mBinding.addNum = currentAddNum
      }
      formatCurrentFtvColor()

    }
    // 减
    mBinding.ftvSub.setOnClickListener {
      // A decrement below 1 is reset to 1 without rebinding, so the shown number stays at 1.
      currentAddNum--
      if (currentAddNum > 0) {
        mBinding.addNum = currentAddNum
      } else {
        currentAddNum = 1
      }
      formatCurrentFtvColor()
    }

    // 空白区
    mBinding.outsideView.setOnClickListener {
      dismissF(0)
      dialogFragment.dismissAllowingStateLoss()
    }

    // 关闭图标
    mBinding.ivClose.setOnClickListener {

      dismissF(0)
      dialogFragment.dismissAllowingStateLoss()
    }

    // 关闭图标2 (上方)
    mBinding.root.findViewById<View>(R.id.iv_close_hold).setOnClickListener {
      dismissF(0)
      dialogFragment.dismissAllowingStateLoss()
    }

    // Gifts show neither the detail entrance nor the quantity controls.
    if (isGift) {
      mBinding.groupDetailEntrance.setVisibilityOnce(View.GONE)
      mBinding.clQuantity.setVisibilityOnce(View.GONE)
    } else {
      mBinding.tvDetailTitle.setOnClickListener {
        TrackerUtils.commonClick(AppCommon(pageCode, screenReferrer, uri),
            CommonClick("list_detail_entrance", "", "list_pops_ups", "", "list_pops_ups",
                "detail_entrance", "button", "", "3"))

        // The detail entrance reports 1 to dismissF, while every close path reports 0.
        dismissF(1)
        dialogFragment.dismissAllowingStateLoss()
        var targetView: View? = it

        // The shared-element transition starts from the first goods picture if one is laid out,
        // otherwise from the tapped title.
        if (mBinding.rvGoodsPictureContainer.childCount > 0) {
          targetView = mBinding.rvGoodsPictureContainer.getChildAt(0) ?: it
        }

        KActivityUtils.toGoodsDetailAty(mContext, mCurVirtualGoodsId, mProduct?.goods_thumb,
            mProduct?.isShoe == true, targetView, null, mProduct?.isOnSale == "1", false, null,
            mCurColorStyleId.toString())
      }
    }

    // checkout
    mBinding.tvBtnCheckout.setOnClickListener {
      releaseEtFocus()

      // mOpenType picks the button action: 1 updates, 4 is buy now, 2 checks out, and any other
      // value decides through isCheckout.
      when (mOpenType) {
        1 -> {
          doUpdate()
        }
        4 -> { //buy now click
          // Size is checked before color, so a missing size is reported first.
          if (mCurSizeStyleId == 0) {
            CommonUtil.ToastS(R.string.app_detail_cart_selectsize_tip)
          } else if (mCurColorStyleId == 0) {
            CommonUtil.ToastS(R.string.app_cart_failed_to_add_to_cart)
          } else {
            buyNowClickIsLogin()
          }
        }
        2 -> {
          doCheckout()
        }
        else -> {
          if (isCheckout()) {
            TrackerUtils.commonClick(AppCommon(pageCode, screenReferrer, uri),
                CommonClick("list_checkout", "", "", "list_pops_ups", "list_pops_ups", "checkout",
                    "button", "", "4"))

            if (UserInfoManager.get().isLoginIn) {
              goCheckout(null, true)
            } else {
              // Logged-out users go through login with request code 10066, and
              // CommonAdd2CartLoginCallback handles the result.
              KActivityUtils.toFdLoginActivity(mContext, 10066, "", false, false, null, true, false,
                  callback = CommonAdd2CartLoginCallback())
            }
          } else {
            doCheckout()
          }
        }
      }
    }

    // sku图
    mBinding.goodsImgTemp.setOnClickListener {
      TrackerUtils.commonClick(AppCommon(pageCode, screenReferrer, uri),
          CommonClick("view_picture", "", null, "detail_add_to_cart", "detail_add_to_cart", null,
              "button", null, null))
      val intent = Intent(mContext, CommentGalleryAty::class.java)
      val imgs = ArrayList<String?>()
      pictureList.forEach {
        imgs.add(it.img_full_url)
      }
      // The gallery opens at the first picture of the selected color; an unknown or missing style
      // id falls back to index 0.
      val pos = colorStyleFirstPosition[(mCurColorStyleAttr?.style_id ?: "").toString()] ?: 0

      intent.putExtras(bundleOf("urls" to imgs, "uri" to (uri ?: ""), "pos" to pos,
          "screenReferrer" to (screenReferrer ?: ""),
          "virtualGoodsId" to (mProduct?.virtual_goods_id ?: "").toString(), "zoomable" to false))
      ActivityCompat.startActivity(mContext, intent,
          ActivityOptionsCompat.makeSceneTransitionAnimation(mContext, it,
              CommonUtil.getText(R.string.transition_name_photo)).toBundle())

    }

    formatCurrentFtvColor()

    mBinding.tvGoodsSoldOutTips.setOnClickListener { onGoodsSoldOutTipsClick(it) }
  }

  private fun initToucheClick() {
    mBinding.rvGoodsSizeContainer.setOnTouchListener(this)
    mBinding.rvGoodsColorContainer.setOnTouchListener(this)
    mBinding.functionLayout.setOnTouchListener(this)
    mBinding.clQuantity.setOnClickListener(this)
    mBinding.root.setOnTouchListener(this)
    mBinding.tvColorTitle.setOnClickListener(this)
    mBinding.tvSizeTitle.setOnClickListener(this)
  }

  override fun isKeyboardHide(hide: Boolean, keyboardHeight: Int, decorHeight: Int,
      isOverScreen: Boolean) {
    if (hide) {
      mBinding.tvBtnCheckout.setVisibilityOnce(View.VISIBLE)
    } else {
      mBinding.tvBtnCheckout.setVisibilityOnce(View.GONE)
      // While the keyboard is up, the checkout button is hidden and the quantity row is stretched
      // to full width.
      val lp = mBinding.clQuantity.layoutParams as ConstraintLayout.LayoutParams
      lp.width = ViewGroup.LayoutParams.MATCH_PARENT
      mBinding.clQuantity.layoutParams = lp
    }
  }

  override fun onTouch(v: View?, event: MotionEvent?): Boolean {

    // Any finger lift outside the number field ends editing, which hides the keyboard and
    // normalises the typed number.
    if (event?.action == MotionEvent.ACTION_UP) {
      if (v?.id != mBinding.ftvNum.id) {
        releaseEtFocus()
      }
    }

    // Returning false leaves the touch unconsumed, so the touched views still handle it.
    return false
  }

  override fun onClick(v: View?) {

    when (v?.id) {
      mBinding.clQuantity.id, mBinding.tvColorTitle.id, mBinding.tvSizeTitle.id -> {
        releaseEtFocus()
      }
    }
  }

}
