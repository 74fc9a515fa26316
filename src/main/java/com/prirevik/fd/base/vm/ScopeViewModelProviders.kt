/*
 * Builds ViewModelProviders whose default factory constructs ScopeMvvmVm subclasses by reflection,
 * passing the application and the activity's lifecycleScope, and leaves every other class to
 * AndroidViewModelFactory. Both overloads scope the provider to an activity. The fragment overload
 * uses the fragment's host activity, so its view models are shared with that activity and its
 * other fragments rather than tied to the fragment. A factory passed by the caller replaces this
 * logic completely.
 */
package com.prirevik.fd.base.vm

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.InvocationTargetException

object ScopeViewModelProviders {

    fun of(activity: FragmentActivity, factory: ViewModelProvider.Factory? = null): ViewModelProvider {
        val f: ViewModelProvider.Factory = factory ?: object : ViewModelProvider.AndroidViewModelFactory(activity.application) {
            // Scoped view models receive the application and the activity's lifecycle scope
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                // A match needs a public (Application, CoroutineScope) constructor. A ScopeMvvmVm
                // subclass with only a no-arg constructor fails with NoSuchMethodException, which
                // is wrapped below.
                if (ScopeMvvmVm::class.java.isAssignableFrom(modelClass)) {
                    try {
                        return modelClass.getConstructor(Application::class.java, CoroutineScope::class.java)
                            .newInstance(activity.application, activity.lifecycleScope)
                    } catch (e: NoSuchMethodException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: InvocationTargetException) {
                        // Raised when the constructor itself throws; that original exception is
                        // the cause of the wrapped one's cause.
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
                // All other classes, including plain ViewModel and AndroidViewModel subclasses, go
                // through the standard factory.
                return super.create(modelClass)
            }
        }
        return ViewModelProviders.of(activity, f)
    }

    fun of(fragment: Fragment, factory: ViewModelProvider.Factory? = null): ViewModelProvider {
        // requireActivity throws IllegalStateException while the fragment is not attached, so this
        // overload may only be called after attach.
        val activity = fragment.requireActivity()
        val f = factory ?: object : ViewModelProvider.AndroidViewModelFactory(activity.application) {
            // Scoped view models receive the application and the activity's lifecycle scope
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                if (ScopeMvvmVm::class.java.isAssignableFrom(modelClass)) {
                    try {
                        return modelClass.getConstructor(Application::class.java, CoroutineScope::class.java)
                            .newInstance(activity.application, activity.lifecycleScope)
                    } catch (e: NoSuchMethodException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: InvocationTargetException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
                return super.create(modelClass)
            }
        }
        return ViewModelProviders.of(activity, f)
    }
}
