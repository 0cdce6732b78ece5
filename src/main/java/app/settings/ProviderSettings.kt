/*
 * Mutable holder of four providers; reading any of them before assigning it throws.
 */
package app.settings

import javax.inject.Provider

class ProviderSettings {
    lateinit var rootProvider: Provider<*>
    lateinit var storeProvider: Provider<*>
    lateinit var schedulerProvider: Provider<*>
    lateinit var guardProvider: Provider<*>
}
