/*
 * Keeps its items in one list that only grows; addAll appends and notifies, the pager then asks
 * getItemPosition, and POSITION_NONE for every page makes it drop each page and ask getItem again.
 */
package com.prirevik.fd.kotlin.module.home.v4

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * A page per item, its fragment made by createFragment and its title by getTitle. Every change of the
 * items makes the pages again, and a page that leaves is removed with its fragment, so a new adapter
 * on the same pager never shows an old page's fragment. Only the shown page is resumed.
 */
class AutoRefreshPagerAdapter<T>(fm: FragmentManager,
                                 private val createFragment: (T) -> Fragment,
                                 private val getTitle: (T) -> CharSequence)
    : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val items = arrayListOf<T>()

    /**
     * Appends rather than replaces: calling addAll twice with the same list doubles the pages.
     */
    fun addAll(list: List<T>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    /**
     * The pager calls this only when it makes a page, so createFragment runs again on every
     * rebuild.
     */
    override fun getItem(position: Int) = createFragment(items[position])

    override fun getPageTitle(position: Int) = getTitle(items[position])

    override fun getItemPosition(`object`: Any) = POSITION_NONE
}
