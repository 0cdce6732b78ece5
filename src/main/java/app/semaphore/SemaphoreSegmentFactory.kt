/*
 * A shared function object that builds the SemaphoreSegment with this id after prev, always
 * passing 0 as the third argument.
 */
package app.semaphore

class SemaphoreSegmentFactory : (Long, SemaphoreSegment) -> SemaphoreSegment {
    companion object {
        val instance = SemaphoreSegmentFactory()
    }

    override fun invoke(id: Long, prev: SemaphoreSegment) = SemaphoreSegment(id, prev, 0)
}
