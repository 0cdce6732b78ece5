/*
 * Checks under Robolectric that Registry drops an item when its owner is destroyed, and that an
 * owner destroyed after a manual unregister leaves the set empty.
 */
package R

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegistryTest {
    private class Owner : LifecycleOwner {
        /**
         * Starts RESUMED so that ON_DESTROY can carry the owner down to DESTROYED.
         */
        override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
    }

    private class Item : RegisteredItem

    @Test
    fun itemLeavesWhenItsOwnerIsDestroyed() {
        val registry = Registry()
        val (first, second) = Owner() to Owner()
        val (a, b) = Item() to Item()
        registry.register(a, first)
        registry.register(b, second)
        // Only the first owner is destroyed, so only a leaves; b stays registered under second.
        first.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        assertEquals(setOf(b), registry.items)
        // b is removed by hand first, so destroying second afterwards must leave the set empty,
        // not fail.
        registry.unregister(b)
        second.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        assertEquals(emptySet<RegisteredItem>(), registry.items)
    }
}
