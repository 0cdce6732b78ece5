package app.emoji

import android.os.Process
import java.util.concurrent.ThreadFactory

/** Makes threads with the given name that run at background priority. */
class LoaderThreadFactory(private val name: String) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread = Thread({
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        runnable.run()
    }, name)
}
