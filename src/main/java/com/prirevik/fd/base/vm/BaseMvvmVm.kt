/*
 * Gives screen view models shared loading and error LiveData, and makes subclasses supply setup
 * and loadData, which only attach calls here.
 */
package com.prirevik.fd.base.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData

/**
 * A screen's view model: loading and error state for the screen to observe; attach hands it the
 * screen's tracking names and lifecycle, then setup and the first load run.
 */
abstract class BaseMvvmVm(application: Application) : AndroidViewModel(application) {
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<Boolean>()

    var screenReferrer: String? = null
    var uri: String = ""

    abstract fun loadData()

    abstract fun setup(lifecycle: Lifecycle)

    fun attach(screenReferrer: String?, uri: String, lifecycle: Lifecycle) {
        // The tracking names are stored before setup and loadData run, so both can read them.
        this.screenReferrer = screenReferrer
        this.uri = uri
        // setup runs first, so whatever it registers on the lifecycle is in place before the first
        // load.
        setup(lifecycle)
        loadData()
    }
}
