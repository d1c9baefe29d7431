package com.brarefen.shareapp

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.io.RandomAccessFile
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Installs a launcher app into Robolectric's package manager, its APK a real file of [bytes]
 * bytes in [dir] that starts with the package name. Returns that file.
 */
fun installApp(context: Context, dir: File, packageName: String, label: CharSequence, bytes: Long, flags: Int = 0): File {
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

/** Starts MainActivity as Android does: created, started and resumed. */
fun startMainActivity(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** The rows that the RecyclerView shows, after a layout pass. */
fun MainActivity.rows(): List<View> {
    shadowOf(Looper.getMainLooper()).idle()
    val list = findViewById<RecyclerView>(R.id.recyclerView)
    list.measure(0, 0)
    list.layout(0, 0, 1080, 4000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun MainActivity.row(label: String) = rows().first { it.text(R.id.AppName) == label }
