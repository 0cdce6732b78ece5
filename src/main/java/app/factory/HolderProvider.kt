/*
 * Returns the ContextHolder's context on every get(), reading the holder each call.
 */
package app.factory

import android.content.Context
import app.context.ContextHolder
import javax.inject.Provider

class HolderProvider(val id: Int, private val holder: ContextHolder) : Provider<Context> {
    override fun get(): Context = holder.context
}
