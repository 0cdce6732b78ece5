/*
 * Another shared function object that builds the SemaphoreSegment with this id after prev, always
 * passing 0 as its third argument.
 */
package app.semaphore

class SemaphoreSegmentFactoryAlt : (Long, SemaphoreSegment) -> SemaphoreSegment {
    companion object {
        val instance = SemaphoreSegmentFactoryAlt()
    }

    override fun invoke(id: Long, prev: SemaphoreSegment): SemaphoreSegment {
        return SemaphoreSegment(id, prev, 0)
    }
}
