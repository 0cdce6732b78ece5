package app.semaphore

/**
 * One segment of a semaphore's list; the first segment has no prev.
 */
class SemaphoreSegment(val id: Long, val prev: SemaphoreSegment?, val pointers: Int)
