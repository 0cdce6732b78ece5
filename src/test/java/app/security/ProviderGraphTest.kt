/*
 * Checks how buildComponent wires and shares providers, that load builds on a named background
 * thread and reports failure through the callback, and that CachedProvider calls its provider only
 * once under a race.
 */
package app.security

import app.callback.LoadCallback
import app.inject.CachedProvider
import app.settings.ProviderSettings
import app.work.ProviderBundle
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProviderGraphTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun buildComponentWiresSharedProviders() {
        val component = DeviceIntegrityChecker(app, 0).buildComponent()
        val holder = component.contextHolder
        assertSame(app, holder.context)
        // rootProvider is expected to be cached: two gets give the same instance.
        assertSame(component.rootProvider.get(), component.rootProvider.get())
        val store = component.storeProvider.get()
        // store resolves to a Pair holding the application context twice.
        assertEquals(Pair(app, app), store)
        // runtimeProvider gives a Triple of the composite list, a ProviderBundle and a
        // ProviderSettings.
        val (composite, bundle, settings) = component.runtimeProvider.get() as Triple<*, *, *>
        // Composite parts in order: the root instance, Pair(holder, context), Triple(holder,
        // store, 23), then store twice.
        assertEquals(listOf(component.rootProvider.get(), Pair(holder, app), Triple(holder, store, 23), store, store), composite)
        bundle as ProviderBundle
        assertSame(holder, bundle.contextHolder)
        // The bundle's guardProvider is expected to be the very storeProvider object, not a copy.
        assertSame(component.storeProvider, bundle.guardProvider)
        assertSame(component.backendProvider, bundle.backendProvider)
        assertSame(component.storeProvider, (settings as ProviderSettings).storeProvider)
        // runtimeProvider is cached too, so the whole Triple is one shared instance.
        assertSame(component.runtimeProvider.get(), component.runtimeProvider.get())
    }

    @Test
    fun buildComponentWithoutContextFails() {
        val e = runCatching { DeviceIntegrityChecker().buildComponent() }.exceptionOrNull()
        assertTrue(e is IllegalStateException)
        // Expects an IllegalStateException, with this exact message, instead of a later
        // NullPointerException.
        assertEquals("android.content.Context must be set", e!!.message)
    }

    private fun load(checker: DeviceIntegrityChecker): List<Any> {
        val results = ArrayList<Any>()
        val done = CountDownLatch(1)
        checker.load(object : LoadCallback {
            override fun onLoaded(component: RuntimeComponent) = finish(component)
            override fun onFailed(throwable: Throwable) = finish(throwable)
            // Records the outcome and the thread it ran on, then releases the latch; reading
            // results after await sees these writes.
            private fun finish(result: Any) {
                results += result
                results += Thread.currentThread()
                done.countDown()
            }
        })
        // Waits at most 10 seconds, so a callback that never comes fails the test instead of
        // hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return results
    }

    @Test
    fun loadBuildsOnItsOwnThread() {
        val (component, thread) = load(DeviceIntegrityChecker(app, 0))
        assertSame(app, (component as RuntimeComponent).contextHolder.context)
        thread as Thread
        // The worker thread's name is expected to be EmojiCompatInitializer; it must then end,
        // since LoadTask shuts its executor down.
        assertEquals("EmojiCompatInitializer", thread.name)
        thread.join(10_000)
        assertFalse(thread.isAlive)
    }

    @Test
    fun loadWithoutContextReportsTheFailure() {
        // The build failure reaches onFailed as an IllegalStateException instead of escaping on
        // the worker thread.
        assertTrue(load(DeviceIntegrityChecker())[0] is IllegalStateException)
    }

    @Test
    fun cachedProviderCallsOnceAcrossThreads() {
        val calls = AtomicInteger()
        // The 100 ms sleep keeps the first caller inside get() while the second arrives.
        val cached = CachedProvider.of(Provider { calls.incrementAndGet(); Thread.sleep(100); Any() })
        val barrier = CyclicBarrier(2)
        val results = arrayOfNulls<Any>(2)
        // The barrier releases both threads together, so they race into get().
        val threads = (0..1).map { i -> Thread { barrier.await(); results[i] = cached.get() }.apply { start() } }
        threads.forEach { it.join() }
        assertEquals(1, calls.get())
        assertSame(results[0], results[1])
        // of() returns an already cached provider unchanged instead of wrapping it again.
        assertSame(cached, CachedProvider.of(cached))
    }
}
