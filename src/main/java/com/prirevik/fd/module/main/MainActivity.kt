package com.prirevik.fd.module.main

import com.prirevik.fd.R
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.databinding.ActivityMainBinding
import com.prirevik.fd.kotlin.module.home.v4.HomeSortFragmentV2

/**
 * The launcher: the home screen.
 */
class MainActivity : BaseUI<ActivityMainBinding>() {
    override fun getLayoutId() = R.layout.activity_main

    override fun doTransaction() {
        if (supportFragmentManager.findFragmentById(R.id.mainContainer) == null) {
            supportFragmentManager.beginTransaction().add(R.id.mainContainer, HomeSortFragmentV2()).commit()
        }
    }
}
