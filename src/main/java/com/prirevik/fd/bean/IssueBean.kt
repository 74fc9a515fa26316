/*
 * Holds the help pages' issues. Each IssueData has an observable selection, and each child row
 * maps its server type to the layout that shows it.
 */
package com.prirevik.fd.bean

import androidx.databinding.ObservableBoolean
import com.prirevik.fd.R

/**
 * The issues the help pages offer.
 */
class IssueBean {
    var data: List<IssueData>? = null
}

/**
 * One issue: its title and, shown while selected, its child rows.
 */
class IssueData {
    var title: String? = null
    var childList: List<IssueChildData>? = null

    @Transient
    val selected = ObservableBoolean(false)

    fun isSelected() = selected
}

/**
 * One child row of an issue: type is the server's kind of row ("normal", "inner_link", "out_link" or
 * "web", whose description is HTML).
 */
class IssueChildData {
    var title: String? = null
    var type: String? = null
    var description: String? = null

    /** The kind of row as the layout that names it. */
    val child_type: Int?
        get() = CHILD_TYPES[type]

    companion object {
        private val CHILD_TYPES = mapOf(
            "normal" to R.layout.item_issue_child_normal,
            "inner_link" to R.layout.item_issue_child_inner_link,
            "out_link" to R.layout.item_issue_child_out_link,
            "web" to R.layout.item_issue_child_web
        )
    }
}
