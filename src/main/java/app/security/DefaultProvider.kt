/*
 * Single-instance enum Provider that returns a new plain Any on every get().
 */
package app.security

import javax.inject.Provider

enum class DefaultProvider : Provider<Any> {
    INSTANCE;

    override fun get(): Any = Any()
}
