/*
 * Starts MainActivity under Robolectric and checks the rendered report, and that both back paths
 * reach backDispatcher.
 */
package app

import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsTheReport() {
        // setup() runs create, start and resume, so onCreate has already built the report.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The report TextView is the only content view, child 0 of android.R.id.content.
        val text = (activity.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView).text
        // On the default test device every check is expected false, in this key order.
        val names = listOf("isRooted", "isInstrumented", "hasProxy", "isDeveloperOptionsEnabled", "isDebuggerAttached", "isCompromised")
        assertEquals(names.joinToString("\n") { "$it: false" }, text.toString())
    }

    @Test
    fun createHandsTheWindowsBackDispatcherOver() {
        // Opting in before the activity is built makes its window dispatch back through an
        // OnBackInvokedDispatcher.
        RuntimeEnvironment.getApplication().applicationInfo.setEnableOnBackInvokedCallback(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var calls = 0
        activity.backDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                calls++
            }
        })
        // One call arrives through the window's top back-invoked callback, the other through
        // onBackPressed, so both must reach the added callback.
        activity.window.decorView.viewRootImpl.onBackInvokedDispatcher.topCallback.onBackInvoked()
        activity.onBackPressed()
        assertEquals(2, calls)
    }
}
