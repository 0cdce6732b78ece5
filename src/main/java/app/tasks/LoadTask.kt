package app.tasks

import app.callback.LoadCallback
import app.security.DeviceIntegrityChecker
import java.util.concurrent.ExecutorService

/**
 * Builds the loader's component and hands it, or the failure, to the callback; then shuts the
 * executor down.
 */
class LoadTask(
    private val loader: DeviceIntegrityChecker,
    private val callback: LoadCallback,
    private val executor: ExecutorService,
    val kind: Int
) : Runnable {
    override fun run() {
        try {
            callback.onLoaded(loader.buildComponent())
        } catch (t: Throwable) {
            callback.onFailed(t)
        } finally {
            executor.shutdown()
        }
    }
}
