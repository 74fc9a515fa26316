/*
 * Builds its view in code, a 300dp picture over one line of text in a vertical LinearLayout. The
 * picture gets the shared photo transition name, so an opening screen that uses that name can
 * animate its thumbnail into it.
 */
package com.prirevik.fd.module.goodsdetail

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import com.prirevik.fd.R
import com.prirevik.fd.utils.CommonUtil
import com.prirevik.fd.utils.PictureUtil
import com.prirevik.fd.utils.UrlUtil

/**
 * A goods' detail page as far as its openers tell it: the goods' picture and id.
 */
class GoodsDetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val picture = ImageView(this)
        ViewCompat.setTransitionName(picture, getString(R.string.transition_name_photo))
        // The thumb extra goes through UrlUtil.refactorUrl before it is loaded.
        PictureUtil.loadImageWithoutCircle(this, UrlUtil.refactorUrl(intent.getStringExtra("thumb")), R.color.color_f5f5f5, picture)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // dip2px turns 300 into pixels for this screen's density.
            addView(picture, LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(context, 300f))
            // A missing id shows as 0.
            addView(TextView(context).apply { text = getString(R.string.app_goods_detail_title, intent.getIntExtra(VIRTUAL_GOODS_ID, 0)) })
        })
    }

    companion object {
        const val VIRTUAL_GOODS_ID = "virtualGoodsId"
    }
}
