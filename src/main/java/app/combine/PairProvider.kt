/*
 * Builds a fresh Pair on each get(), resolving first then second through valueOf.
 */
package app.combine

import app.inject.valueOf
import javax.inject.Provider

class PairProvider(val id: Int, private val first: Any, private val second: Any) : Provider<Pair<Any?, Any?>> {
    override fun get(): Pair<Any?, Any?> = Pair(valueOf(first), valueOf(second))
}
