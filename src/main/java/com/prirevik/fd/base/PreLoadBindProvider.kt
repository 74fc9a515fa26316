/*
 * A single read-only view property; each implementer chooses the view it returns.
 */
package com.prirevik.fd.base

import android.view.View

/**
 * A row view model whose bindView sizes the images its list preloads.
 */
interface PreLoadBindProvider {
    val bindView: View
}
