package R

import androidx.lifecycle.LifecycleOwner

/**
 * Holds registered items; each leaves when the owner it was registered under is destroyed.
 */
class Registry {
    val items = LinkedHashSet<RegisteredItem>()

    fun register(item: RegisteredItem, owner: LifecycleOwner) {
        items.add(item)
        owner.lifecycle.addObserver(LifecycleDispatcher(0, this, item))
    }

    fun unregister(item: RegisteredItem) {
        items.remove(item)
    }
}
