/*
 * Reads installed-app data from the context's PackageManager. It builds a list of non-system
 * launcher apps as unselected PackageInformation entries. For a given package name it also returns
 * the icon, label and APK size, falling back to a default icon, an empty label or a zero size when
 * the package is unknown. The context must be non-null for every call.
 */
package com.brarefen.shareapp

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat

class DataApk2(private var context: Context?) {
    fun getallinstalledapkinfo():List<PackageInformation>{
        val list = ArrayList<PackageInformation>()

        val packageManager = context!!.packageManager
        val i = Intent(Intent.ACTION_MAIN)
        i.addCategory(Intent.CATEGORY_LAUNCHER)
        // Returns one ResolveInfo per launcher activity, so a package with two launcher activities
        // is added twice.
        val allApps = packageManager.queryIntentActivities(i, 0)
        for (ri in allApps) {
            val app = ri.activityInfo
            if (!issystempackage(ri)) {
                list.add(PackageInformation(false,app.applicationInfo.packageName))
            }
        }
        return list
    }
    private fun issystempackage(ri: ResolveInfo): Boolean {
        // True when the app carries FLAG_SYSTEM, meaning it is installed as part of the system
        // image.
        return ri.activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
    }

    fun getAppIconByPackageName(packageName: String?): Drawable? {
        return try {
            val pm = context!!.packageManager
            pm.getApplicationIcon(packageName!!)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ContextCompat.getDrawable(context!!,R.mipmap.apk_document)
        }
    }

    fun getappname(packageName: String?): String {
        var label: CharSequence? = ""
        val packageManager = context!!.packageManager
        try {
            val packageInfo = packageManager.getApplicationInfo(packageName!!, 0)
            label = packageManager.getApplicationLabel(packageInfo)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return label.toString()
    }

    fun getAppSize(pkg: String?): String {
        var appInfo: ApplicationInfo? = null
        try {
            val pm = context!!.packageManager
            appInfo = pm.getApplicationInfo(pkg!!,0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        var size: Long = 0
        try {
            // If the lookup above failed, appInfo is null and the !! throws inside this try, so
            // size stays 0 and the result is "0KB".
            val file = File(appInfo!!.sourceDir)
            size = file.length()
        } catch (e: Exception) {
            e.message
        }
        // Bytes are first cut to whole kilobytes by Long division: 1,572,864 bytes give 1536 KB
        // and then 1.5 MB.
        val sizeInMegabytes = (size / 1024).toDouble() / 1024
        val unit: String = if (sizeInMegabytes < 1) {
            "KB"
        } else if (sizeInMegabytes > 1024) {
            "GB"
        } else {
            "MB"
        }
        // Scale the size in megabytes to the unit picked above
        val shown = when (unit) {
            "KB" -> sizeInMegabytes * 1024
            "GB" -> sizeInMegabytes / 1024
            else -> sizeInMegabytes
        }
        val df = DecimalFormat("#.##")
        // Truncates to two decimals, so 1.4567 MB prints as "1.45MB" and is never rounded up.
        df.roundingMode = RoundingMode.DOWN
        return df.format(shown) + unit
    }
}
