package app.tasks

import app.inject.valueOf
import javax.inject.Provider

class CompositeProvider(
    private val p1: Any, private val p2: Any, private val p3: Any, private val p4: Any, private val p5: Any
) : Provider<List<Any?>> {
    override fun get(): List<Any?> = listOf(p1, p2, p3, p4, p5).map(::valueOf)
}
