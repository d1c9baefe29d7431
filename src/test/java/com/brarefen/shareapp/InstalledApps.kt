package com.brarefen.shareapp

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import java.io.File
import java.io.RandomAccessFile
import org.robolectric.Shadows.shadowOf

/**
 * Installs a launcher app into Robolectric's package manager, its APK a real file of [bytes]
 * bytes in [dir] that starts with the package name. Returns that file.
 */
fun installApp(context: Context, dir: File, packageName: String, label: String, bytes: Long, flags: Int = 0): File {
    val apk = File(dir, "$packageName.apk")
    RandomAccessFile(apk, "rw").use { it.setLength(bytes); it.write(packageName.toByteArray()) }
    val packageManager = shadowOf(context.packageManager)
    packageManager.installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply {
            this.packageName = packageName
            nonLocalizedLabel = label
            sourceDir = apk.path
            this.flags = flags
        }
    })
    val launcher = ComponentName(packageName, "$packageName.Main")
    packageManager.addActivityIfNotPresent(launcher)
    packageManager.addIntentFilterForActivity(
        launcher,
        IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
    )
    return apk
}
