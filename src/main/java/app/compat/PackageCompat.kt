package app.compat

import android.content.pm.PackageInfo
import android.content.pm.PackageManager

/**
 * Package look-ups with the flag objects that API 33 introduced.
 */
object PackageCompat {
    fun defaultFlags(): PackageManager.PackageInfoFlags = PackageManager.PackageInfoFlags.of(0)

    fun getPackageInfo(pm: PackageManager, name: String, flags: PackageManager.PackageInfoFlags): PackageInfo =
        pm.getPackageInfo(name, flags)
}
