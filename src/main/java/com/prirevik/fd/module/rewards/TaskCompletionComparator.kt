/*
 * Orders reward-task rows by their is_completed values through compareValues. Rows with equal
 * values compare as 0, so a stable sort keeps their order.
 */
package com.prirevik.fd.module.rewards

import com.prirevik.fd.bean.PointsListResultData

/**
 * Sorts by is_completed ascending, nulls first. A non-PointsListResultData element throws
 * ClassCastException.
 */
class TaskCompletionComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues((first as PointsListResultData).is_completed, (second as PointsListResultData).is_completed)
    }
}
