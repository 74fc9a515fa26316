/*
 * Checks that TaskCompletionComparator orders by is_completed ascending with null first, so [1,
 * null, 0] sorts to [null, 0, 1].
 */
package com.prirevik.fd.module.rewards

import com.prirevik.fd.bean.PointsListResultData
import org.junit.Assert.assertEquals
import org.junit.Test

class TaskCompletionComparatorTest {
    @Test
    fun sortsIsCompletedAscendingWithNullsFirst() {
        val sorted = listOf(1, null, 0).map { PointsListResultData(it) }
            .sortedWith(TaskCompletionComparator())
        assertEquals(listOf(null, 0, 1), sorted.map { it.is_completed })
    }
}
