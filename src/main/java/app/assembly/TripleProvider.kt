/*
 * Builds a fresh Triple on each get(), resolving its three parts in order through valueOf.
 */
package app.assembly

import app.inject.valueOf
import javax.inject.Provider

class TripleProvider(private val first: Any, private val second: Any, private val third: Any, val id: Int) :
    Provider<Triple<Any?, Any?, Any?>> {
    override fun get(): Triple<Any?, Any?, Any?> = Triple(valueOf(first), valueOf(second), valueOf(third))
}
