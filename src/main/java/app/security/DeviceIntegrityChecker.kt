/*
 * Gathers device integrity signals and also acts as a loader that assembles a provider graph.
 * collectSecurityReport runs five separate checks and returns each flag along with their OR: build
 * tags, su paths and manager packages; markers in process maps and mounts; proxy settings;
 * developer settings; and debugger state. Most checks dereference context with !!, so after the
 * no-argument constructor, context must be set before use. load runs a LoadTask on a single-thread
 * executor, and buildComponent wires shared cached providers into a RuntimeComponent.
 */
package app.security

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Debug
import android.provider.Settings
import app.assembly.TripleProvider
import app.binding.ContextBinding
import app.callback.LoadCallback
import app.combine.PairProvider
import app.context.ContextHolder
import app.emoji.EmojiDataLoader
import app.emoji.LoaderThreadFactory
import app.factory.HolderProvider
import app.factory.IndexedProvider
import app.inject.CachedProvider
import app.log.Logger
import app.paths.SearchPaths
import app.settings.ProviderSettings
import app.tasks.CompositeProvider
import app.tasks.LoadTask
import app.work.ProviderBundle
import java.io.File
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class DeviceIntegrityChecker : EmojiDataLoader {

    /**
     * Null only after the no-argument constructor. While it is unset, buildComponent throws
     * IllegalStateException and checkRootSignatures and detectRootApps throw NullPointerException.
     * The proxy and developer checks catch the exception and report false.
     */
    @JvmField
    var context: Context? = null

    /**
     * Keeps the given context as it is. marker only selects this overload.
     */
    constructor(context: Context, marker: Byte) {
        this.context = context
    }

    /**
     * Every kind stores the application context rather than the context passed in.
     */
    constructor(context: Context, kind: Int) {
        when (kind) {
            4 -> this.context = context.applicationContext
            else -> this.context = context.applicationContext
        }
    }

    /**
     * Leaves context null, so it must be assigned before buildComponent or any check runs.
     */
    constructor()

    companion object {
        /**
         * Looks for the given binary in every known search path and logs each hit.
         */
        @JvmStatic
        fun detectBinary(fileName: String): Boolean {
            // Scanning continues after a hit, so every matching directory is logged. The result is
            // true if any directory matched.
            var found = false
            for (dir in SearchPaths.all()) {
                // fullPath is used only in the log message. Existence is tested with File(dir,
                // fileName).
                val fullPath = dir + fileName
                if (File(dir, fileName).exists()) {
                    Logger.warn("$fullPath binary detected!")
                    found = true
                }
            }
            return found
        }
    }

    override fun load(callback: LoadCallback) {
        // Core size 0 and maximum 1 with an unbounded deque means tasks queue and run one at a
        // time on at most one thread. allowCoreThreadTimeOut lets that thread end after 15 idle
        // seconds.
        val executor = ThreadPoolExecutor(
            0, 1, 15L, TimeUnit.SECONDS, LinkedBlockingDeque<Runnable>(),
            LoaderThreadFactory("EmojiCompatInitializer")
        )
        executor.allowCoreThreadTimeOut(true)
        executor.execute(LoadTask(this, callback, executor, 3))
    }

    fun buildComponent(): RuntimeComponent {
        // Fails fast, before any provider is built, when context is unset.
        val appContext = context ?: throw IllegalStateException("${Context::class.java.canonicalName} must be set")
        val component = RuntimeComponent()
        component.rootProvider = CachedProvider.of(DefaultProvider.INSTANCE)
        // This single ContextHolder is shared by every provider built below.
        val contextHolder = ContextHolder(appContext)
        component.contextHolder = contextHolder
        val holderProvider = HolderProvider(10, contextHolder)
        // The backend pair depends on both the holder and a HolderProvider over the same holder.
        component.backendProvider = CachedProvider.of(PairProvider(10, contextHolder, holderProvider))
        val contextFactory = ContextBinding(contextHolder, 1)
        component.contextFactory = contextFactory
        val cachedBinding = CachedProvider.of(ContextBinding(contextHolder, 0))
        // One cached instance, reused below as the store, clock and guard provider in the bundle
        // and settings, and passed twice to CompositeProvider.
        val storeProvider = CachedProvider.of(PairProvider(11, contextFactory, cachedBinding))
        component.storeProvider = storeProvider
        val fixedProvider = IndexedProvider(23)
        // Not wrapped in CachedProvider. The same instance goes to the composite, the bundle and
        // the settings.
        val schedulerProvider = TripleProvider(contextHolder, storeProvider, fixedProvider, 16)
        // Read back from component so the composite, bundle and settings receive the cached
        // wrappers rather than the raw providers.
        val rootProvider = component.rootProvider
        val backendProvider = component.backendProvider
        val compositeProvider = CompositeProvider(rootProvider, backendProvider, schedulerProvider, storeProvider, storeProvider)
        val bundle = ProviderBundle(0)
        bundle.contextHolder = contextHolder
        bundle.backendProvider = backendProvider
        bundle.storeProvider = storeProvider
        bundle.schedulerProvider = schedulerProvider
        bundle.rootProvider = rootProvider
        bundle.clockProvider = storeProvider
        bundle.guardProvider = storeProvider
        val settings = ProviderSettings()
        settings.rootProvider = rootProvider
        settings.storeProvider = storeProvider
        settings.schedulerProvider = schedulerProvider
        settings.guardProvider = storeProvider
        // Built last because it needs the composite, bundle and settings assembled above. The
        // result is itself cached.
        component.runtimeProvider = CachedProvider.of(TripleProvider(compositeProvider, bundle, settings, 14))
        return component
    }

    fun collectSecurityReport(): Map<String, Boolean> {
        // All five checks always run, with no short-circuit, so each map entry holds its own
        // result even when an earlier check already returned true.
        val isRooted = checkRootSignatures()
        val isInstrumented = checkFridaArtifacts()
        val hasProxy = checkActiveProxy()
        val isDevOptions = checkDeveloperOptions()
        val isDebuggerAttached = checkDebuggerAttached()

        // Overall compromised state
        val isCompromised = isRooted || isInstrumented || hasProxy || isDevOptions || isDebuggerAttached

        // For example, if only the proxy check is true, hasProxy and isCompromised are true and
        // every other entry is false.
        return mapOf(
            "isRooted" to isRooted,
            "isInstrumented" to isInstrumented,
            "hasProxy" to hasProxy,
            "isDeveloperOptionsEnabled" to isDevOptions,
            "isDebuggerAttached" to isDebuggerAttached,
            "isCompromised" to isCompromised
        )
    }

    /**
     * Checks the given packages and logs every installed one as a root manager.
     */
    fun detectRootApps(packages: ArrayList<*>): Boolean {
        // Each name is probed with getPackageInfo, and NameNotFoundException means the package is
        // absent. Any other exception propagates, and a non-String element fails the cast.
        val packageManager = context!!.packageManager
        var found = false
        for (i in 0 until packages.size) {
            val name = packages[i] as String
            try {
                packageManager.getPackageInfo(name, 0)
                Logger.info("$name ROOT management app detected!")
                found = true
            } catch (e: PackageManager.NameNotFoundException) {
                // App not installed, ignore
            }
        }
        return found
    }

    /**
     * Detects signs of root: test-keys builds, su/root binaries and root manager packages.
     */
    private fun checkRootSignatures(): Boolean {
        // [1] Build & Property Markers
        val isTestKeys = Build.TAGS?.contains("test-keys") == true
        // A test-keys tag alone returns true without touching the file system or package manager.
        // A null TAGS counts as not matching.
        if (isTestKeys) return true

        // [2] Binary Markers
        val binaryPaths = arrayOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/vendor/bin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su",
            "/system/app/Superuser.apk", "/system/sd/xbin/su", "/system/bin/failsafe/su",
            "/sbin/.magisk", "/data/adb/magisk", "/data/adb/ksu", "/data/adb/ap", "/data/adb/apatch"
        )
        
        // Returns on the first existing path, so later paths and the package stage are skipped.
        for (path in binaryPaths) {
            if (File(path).exists()) return true
        }

        // [3] Package Name Markers
        val managerPackages = arrayOf(
            "com.topjohnwu.magisk", "io.github.vvb2060.magisk", "me.weishu.kernelsu", "me.bmax.apatch",
            "de.robv.android.xposed.installer", "org.lsposed.manager", "com.saurik.substrate",
            "eu.chainfire.supersu", "com.koushikdutta.superuser", "com.noshufou.android.su",
            "com.thirdparty.superuser", "com.zachspong.temprootremovejb", "com.ramdroid.appquarantine"
        )
        
        val packageManager: PackageManager = context!!.packageManager
        for (pkg in managerPackages) {
            try {
                // From API 33 the lookup takes PackageInfoFlags of 0. Older releases use the
                // int-flag overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(0))
                } else {
                    packageManager.getPackageInfo(pkg, 0)
                }
                // Reached only when the lookup did not throw. Because the catch takes any
                // Exception, any lookup failure counts as not installed.
                return true
            } catch (e: Exception) {
                // App not installed, ignore
            }
        }

        // False only when all three stages found nothing.
        return false
    }

    /**
     * Detects Frida or instrumentation toolkits dynamically loaded into the process.
     */
    private fun checkFridaArtifacts(): Boolean {
        // Each line is lowercased and searched for these lowercase substrings, so a marker
        // anywhere in a mapped path or mount entry counts.
        val fridaMarkers = listOf("frida", "xposed", "lsposed", "substrate", "magisk", "zygisk", "riru")
        
        // Check the process memory maps and mounts
        val mapFiles = listOf("/proc/self/maps", "/proc/self/mounts")
        for (mapFile in mapFiles) {
            // An exception while reading one file only skips that file, and the next file is still
            // checked.
            try {
                val file = File(mapFile)
                if (file.exists() && file.canRead()) {
                    // useLines closes the file even when the return inside the loop exits the
                    // method.
                    file.useLines { lines ->
                        for (line in lines) {
                            val lowerLine = line.lowercase()
                            for (marker in fridaMarkers) {
                                if (lowerLine.contains(marker)) {
                                    return true
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Read error, ignore
            }
        }

        // Known Frida server binaries
        val fridaServerPaths = arrayOf(
            "/data/local/tmp/frida-server",
            "/data/local/tmp/re.frida.server"
        )
        // Returns on the first existing server binary.
        for (path in fridaServerPaths) {
            if (File(path).exists()) return true
        }

        return false
    }

    /**
     * Checks for HTTP proxy overrides or settings.
     */
    private fun checkActiveProxy(): Boolean {
        // [1] Check standard System properties
        val httpProxyHost = System.getProperty("http.proxyHost")
        val httpsProxyHost = System.getProperty("https.proxyHost")
        // A missing or blank property counts as no proxy. Either host being set returns true.
        if (!httpProxyHost.isNullOrBlank() || !httpsProxyHost.isNullOrBlank()) {
            return true
        }

        // [2] Check the active network's HTTP proxy
        try {
            // The safe cast and safe calls mean a missing service, no active network or no link
            // properties all fall through to false. Exceptions are swallowed too.
            val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val activeNetwork = connectivityManager?.activeNetwork
            val linkProperties = if (activeNetwork != null) connectivityManager?.getLinkProperties(activeNetwork) else null
            if (linkProperties?.httpProxy != null) {
                return true
            }
        } catch (e: Exception) {}

        return false
    }

    /**
     * Checks if USB Debugging or Developer Options are enabled.
     */
    private fun checkDeveloperOptions(): Boolean {
        return try {
            // Both settings default to 0 when absent, and any nonzero value counts as enabled.
            val isDevSettings = Settings.Global.getInt(context!!.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0
            val isAdbEnabled = Settings.Global.getInt(context!!.contentResolver, Settings.Global.ADB_ENABLED, 0) != 0
            isDevSettings || isAdbEnabled
        } catch (e: Exception) {
            // A failed settings lookup reports false instead of throwing.
            false
        }
    }

    /**
     * Checks whether a debugger is attached or being waited for.
     */
    private fun checkDebuggerAttached(): Boolean {
        // True when a debugger is connected now or the process is waiting for one.
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger()
    }
}
