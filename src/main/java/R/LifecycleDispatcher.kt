/*
 * Depending on kind, either unregisters a RegisteredItem from its Registry when the owner is
 * destroyed, or on create hands the activity's back-invoked dispatcher to an
 * OnBackPressedDispatcher. target and arg are cast on every event, so their types must match kind.
 */
package R

import android.app.Activity
import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleDispatcher(val kind: Int, val target: Any, val arg: Any) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (kind == 0) {
            val registry = target as Registry
            val item = arg as RegisteredItem
            if (event == Lifecycle.Event.ON_DESTROY) registry.unregister(item)
        } else {
            val dispatcher = target as OnBackPressedDispatcher
            val activity = arg as Activity
            if (event == Lifecycle.Event.ON_CREATE) {
                dispatcher.setOnBackInvokedDispatcher(activity.onBackInvokedDispatcher)
            }
        }
    }
}
