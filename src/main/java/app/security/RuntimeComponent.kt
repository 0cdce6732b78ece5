/*
 * Holds the providers and context holder of a built component; each lateinit field throws if read
 * before it is assigned.
 */
package app.security

import app.context.ContextHolder
import javax.inject.Provider

class RuntimeComponent {
    lateinit var rootProvider: Provider<*>
    lateinit var contextHolder: ContextHolder
    lateinit var backendProvider: Provider<*>
    lateinit var contextFactory: Provider<*>
    lateinit var storeProvider: Provider<*>
    lateinit var runtimeProvider: Provider<*>
}
