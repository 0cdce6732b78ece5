package app.inject

import javax.inject.Provider

/**
 * Calls the wrapped provider once, on first use, and gives that same instance ever after.
 */
class CachedProvider<T> private constructor(private val provider: Provider<T>) : Provider<T> {
    @Volatile
    private var instance: Any? = UNSET

    override fun get(): T {
        var result = instance
        if (result === UNSET) {
            synchronized(this) {
                result = instance
                if (result === UNSET) {
                    result = provider.get()
                    instance = result
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    companion object {
        private val UNSET = Any()

        /** Wraps provider, unless it is already cached. */
        fun <T> of(provider: Provider<T>): Provider<T> =
            if (provider is CachedProvider<*>) provider else CachedProvider(provider)
    }
}

/**
 * The value a part of a composed provider stands for: a Provider's get(), any other part itself.
 */
fun valueOf(part: Any): Any? = if (part is Provider<*>) part.get() else part
