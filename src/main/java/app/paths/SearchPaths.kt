package app.paths

import java.io.File

object SearchPaths {
    /** The directories of the known su locations. */
    private val suDirectories = listOf(
        "/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/", "/vendor/bin/", "/data/local/xbin/",
        "/data/local/bin/", "/data/local/", "/system/sd/xbin/", "/system/bin/failsafe/"
    )

    /**
     * The su directories, then every directory on PATH; each once, each ending in "/".
     */
    fun all(): List<String> {
        val path = System.getenv("PATH").orEmpty().split(File.pathSeparator).filter { it.isNotEmpty() }
        return (suDirectories + path.map { if (it.endsWith("/")) it else "$it/" }).distinct()
    }
}
