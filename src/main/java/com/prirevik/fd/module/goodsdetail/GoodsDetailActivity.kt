package com.prirevik.fd.module.goodsdetail

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * The goods detail screen: the goods id.
 */
class GoodsDetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Goods ${intent.getIntExtra(VIRTUAL_GOODS_ID, 0)}" })
    }

    companion object {
        const val VIRTUAL_GOODS_ID = "virtualGoodsId"
    }
}
