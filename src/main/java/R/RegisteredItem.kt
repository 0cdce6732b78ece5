package R

/** Implemented by what callers register with a Registry. */
interface RegisteredItem
