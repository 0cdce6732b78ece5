/*
 * Builds a new five-element list on each get(), resolving every part in order through valueOf.
 */
package app.tasks

import app.inject.valueOf
import javax.inject.Provider

class CompositeProvider(
    private val first: Any, private val second: Any, private val third: Any,
    private val fourth: Any, private val fifth: Any
) : Provider<List<Any?>> {
    override fun get(): List<Any?> = listOf(first, second, third, fourth, fifth).map(::valueOf)
}
