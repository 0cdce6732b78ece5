/*
 * Exercises DeviceIntegrityChecker on a Robolectric device: each test changes one signal and
 * expects the report to flag it along with isCompromised, checks the log lines of detections, and
 * expects failure without a context.
 */
package app.security

import android.content.pm.PackageInfo
import android.provider.Settings
import app.log.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DeviceIntegrityCheckerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val checker = DeviceIntegrityChecker(app, 0)

    /**
     * Registers a package with the shadow PackageManager so that lookups by that name find it.
     */
    private fun install(name: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = name })

    private fun assertOnly(flag: String) {
        val report = checker.collectSecurityReport()
        // Expects every key false except flag and isCompromised; for keys isRooted, hasProxy and
        // isCompromised with flag hasProxy, that is false, true, true.
        assertEquals(report.keys.associateWith { it == flag || it == "isCompromised" }, report)
    }

    @Test
    fun installedManagerCountsAsRooted() {
        install("com.topjohnwu.magisk")
        assertOnly("isRooted")
    }

    @Test
    fun testKeysBuildCountsAsRooted() {
        // Tags that merely contain test-keys among others are expected to flag root.
        ShadowBuild.setTags("release-keys,test-keys")
        assertOnly("isRooted")
    }

    @Test
    fun adbEnabledCountsAsDeveloperOptions() {
        // ADB_ENABLED set to 1 is expected to count as developer options being on.
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        assertOnly("isDeveloperOptionsEnabled")
    }

    @Test
    fun proxyProperty() {
        // System properties are JVM-wide, so this one is cleared in finally to keep it from
        // leaking into later tests.
        System.setProperty("http.proxyHost", "localhost")
        try {
            assertOnly("hasProxy")
        } finally {
            System.clearProperty("http.proxyHost")
        }
    }

    @Test
    fun detectRootAppsLogsEachInstalledOne() {
        install("com.example.manager")
        // True when any listed package is installed; the absent one must log nothing.
        assertTrue(checker.detectRootApps(arrayListOf("com.example.absent", "com.example.manager")))
        // Exactly one log line is expected, for the installed package only.
        assertEquals(listOf("com.example.manager ROOT management app detected!"), ShadowLog.getLogsForTag(Logger.TAG).map { it.msg })
        assertFalse(checker.detectRootApps(arrayListOf("com.example.absent")))
    }

    @Test(expected = ClassCastException::class)
    fun detectRootAppsRejectsNonStrings() {
        // A non-String element is expected to raise ClassCastException rather than be skipped.
        checker.detectRootApps(arrayListOf<Any>(42))
    }

    @Test
    fun detectBinarySearchesPath() {
        // Relies on sh being in a search directory of the host running the test; the log names its
        // full path.
        assertTrue(DeviceIntegrityChecker.detectBinary("sh"))
        assertTrue(ShadowLog.getLogsForTag(Logger.TAG).any { it.msg.endsWith("/sh binary detected!") })
        assertFalse(DeviceIntegrityChecker.detectBinary("no-such-binary-anywhere"))
    }

    @Test(expected = NullPointerException::class)
    fun reportWithoutContextFails() {
        // With no context, the report is expected to fail with NullPointerException.
        DeviceIntegrityChecker().collectSecurityReport()
    }
}
