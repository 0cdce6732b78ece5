/*
 * Supplies the context of the given ContextHolder on every get(), unchanged.
 */
package app.binding

import android.content.Context
import app.context.ContextHolder
import javax.inject.Provider

class ContextBinding(private val holder: ContextHolder, val id: Int) : Provider<Context> {
    override fun get(): Context = holder.context
}
