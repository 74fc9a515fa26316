package com.prirevik.fd.base.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * A view model whose work runs in the scope it is given (ScopeViewModelProviders hands in the
 * activity's lifecycle scope).
 */
abstract class ScopeMvvmVm(application: Application, val scope: CoroutineScope) : AndroidViewModel(application)
