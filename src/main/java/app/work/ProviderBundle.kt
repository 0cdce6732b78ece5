/*
 * Groups a context holder and six providers under an id; every lateinit field must be assigned
 * before it is read, or reading it throws.
 */
package app.work

import app.context.ContextHolder
import javax.inject.Provider

class ProviderBundle(val id: Int) {
    lateinit var contextHolder: ContextHolder
    lateinit var backendProvider: Provider<*>
    lateinit var storeProvider: Provider<*>
    lateinit var schedulerProvider: Provider<*>
    lateinit var rootProvider: Provider<*>
    lateinit var clockProvider: Provider<*>
    lateinit var guardProvider: Provider<*>
}
