/*
 * Callback receiving a load's RuntimeComponent on success or its Throwable on failure.
 */
package app.callback

import app.security.RuntimeComponent

interface LoadCallback {
    fun onLoaded(component: RuntimeComponent)

    fun onFailed(throwable: Throwable)
}
