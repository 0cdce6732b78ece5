/*
 * Checks that both segment factories, given an id and the previous segment, build a segment with
 * that id, linked back to it and holding zero pointers.
 */
package app.semaphore

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class SemaphoreSegmentFactoryTest {
    @Test
    fun factoriesBuildTheNextSegment() {
        val first = SemaphoreSegment(0, null, 0)
        for (factory in listOf(SemaphoreSegmentFactory.instance, SemaphoreSegmentFactoryAlt.instance)) {
            val next = factory(1L, first)
            assertEquals(1L, next.id)
            assertSame(first, next.prev)
            assertEquals(0, next.pointers)
        }
    }
}
