/*
 * Provider that always returns the index it was constructed with.
 */
package app.factory

import javax.inject.Provider

class IndexedProvider(private val index: Int) : Provider<Int> {
    override fun get(): Int = index
}
