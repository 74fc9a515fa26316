/*
 * Builds its layout in code: a ViewPager2 of full-size image pages with a counter text over its
 * bottom centre. The adapter binds each url through UrlUtil and PictureUtil. A page change
 * callback keeps the counter in step with the current page.
 */
package com.prirevik.fd.kotlin.module.comment

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.prirevik.fd.R
import com.prirevik.fd.utils.PictureUtil
import com.prirevik.fd.utils.UrlUtil

/**
 * Pictures to swipe through: the "urls" extra, opening at "pos", with "n/total" below.
 */
class CommentGalleryAty : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives an empty list, and so an empty pager.
        val urls: List<String?> = intent.getStringArrayListExtra("urls").orEmpty()
        val counter = TextView(this)
        val pager = ViewPager2(this)
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = urls.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                ImageView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
            ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = PictureUtil.loadImageWithoutCircle(
                this@CommentGalleryAty, UrlUtil.refactorUrl(urls[position]), R.color.color_f5f5f5, holder.itemView as ImageView
            )
        }
        // Positions are shown from 1, so position 0 of 5 urls reads as 1/5 through
        // app_gallery_count.
        val showCount = { position: Int -> counter.text = getString(R.string.app_gallery_count, position + 1, urls.size) }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = showCount(position)
        })
        // The jump is made without smooth scroll, and ViewPager2 clamps a pos past the end to the
        // last page.
        pager.setCurrentItem(intent.getIntExtra("pos", 0), false)
        // Called directly because the callback may not fire when the item does not change, as with
        // pos 0.
        showCount(pager.currentItem)
        setContentView(FrameLayout(this).apply {
            addView(pager)
            // The counter is added after the pager so it draws on top.
            addView(counter, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        })
    }
}
