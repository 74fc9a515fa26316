/*
 * Shows the home fragment in mainContainer and records which tab the opener asked for.
 */
package com.prirevik.fd.module.main

import com.prirevik.fd.R
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.databinding.ActivityMainBinding
import com.prirevik.fd.kotlin.module.home.v4.HomeSortFragmentV2
import com.prirevik.fd.utils.ActivityUtil

/**
 * The launcher: the home screen.
 */
class MainActivity : BaseUI<ActivityMainBinding>() {
    /**
     * The home tab asked for by the opener (ActivityUtil.toHomeActivity).
     */
    var tabIndex = 0

    override fun getLayoutId() = R.layout.activity_main

    override fun doTransaction() {
        // The fragment is added only when the container is empty. After recreation the fragment
        // manager restores the fragment itself, and adding it again would stack a second
        // HomeSortFragmentV2.
        if (supportFragmentManager.findFragmentById(R.id.mainContainer) == null) {
            supportFragmentManager.beginTransaction().add(R.id.mainContainer, HomeSortFragmentV2()).commit()
        }
        // Defaults to 0 when the intent carries no TAB_INDEX.
        tabIndex = intent.getIntExtra(ActivityUtil.TAB_INDEX, 0)
    }
}
