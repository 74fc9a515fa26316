package com.prirevik.fd.module.main

import com.prirevik.fd.R
import com.prirevik.fd.base.ui.BaseUI
import com.prirevik.fd.databinding.ActivityMainBinding

/**
 * The launcher: the home screen.
 */
class MainActivity : BaseUI<ActivityMainBinding>() {
    override fun getLayoutId() = R.layout.activity_main

    override fun doTransaction() {}
}
