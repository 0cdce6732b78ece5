/*
 * Drives its own LifecycleRegistry from onCreate and onDestroy, routes back presses through
 * backDispatcher, and renders the integrity report as key: value lines in a TextView.
 */
package app

import R.LifecycleDispatcher
import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.security.DeviceIntegrityChecker

/**
 * Shows the security report; on create, its lifecycle hands the window's back-invoked dispatcher
 * to backDispatcher.
 */
class MainActivity : Activity(), LifecycleOwner {
    override val lifecycle = LifecycleRegistry(this)

    /**
     * The fallback runs the platform back handling only when no enabled callback on this
     * dispatcher takes the press.
     */
    val backDispatcher = OnBackPressedDispatcher { super.onBackPressed() }

    init {
        // Added in init, before any event is sent, so the observer sees ON_CREATE.
        lifecycle.addObserver(LifecycleDispatcher(1, backDispatcher, this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lifecycle reaches CREATED before the report is built.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        val report = DeviceIntegrityChecker(this, 0).collectSecurityReport()
        setContentView(TextView(this).apply {
            // One line per report entry, in the map's order, such as "isRooted: false".
            text = report.entries.joinToString("\n") { "${it.key}: ${it.value}" }
        })
    }

    override fun onBackPressed() {
        backDispatcher.onBackPressed()
    }

    override fun onDestroy() {
        // Sent before super.onDestroy so observers run while the activity is still intact.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }
}
