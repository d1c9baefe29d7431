/*
 * Answers package-manager questions for the app list: which launcher apps are installed and, for a
 * package name, its label, icon and APK size as text. The methods call context1's package manager
 * directly and keep no state, so an instance can be built per use, as the adapter does on each
 * bind. Unknown packages are caught and become fallbacks: an empty label, a bundled icon, or a
 * size of 0KB.
 */
package com.brarefen.shareapp

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * context1 is nullable, but every method that uses it dereferences it with !!, so calls need a
 * non-null context.
 */
class DataApk(private val context1: Context?) {

    /**
     * Adds one entry per launcher activity, so a package with several launcher activities appears
     * more than once; every entry starts unselected.
     */
    fun getallinstalledapkinfo(): List<PackageInformation> {
        val list = ArrayList<PackageInformation>()
        val packageManager = context1!!.packageManager
        val baseIntent = Intent(Intent.ACTION_MAIN)
        baseIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        for (info in packageManager.queryIntentActivities(baseIntent, 0)) {
            list.add(
                PackageInformation(
                    false,
                    info.activityInfo.applicationInfo.packageName
                )
            )
        }
        return list
    }

    /**
     * Runs the same launcher query as getallinstalledapkinfo but drops apps flagged as system;
     * from API 28 it also logs every installed package name before the query.
     */
    fun getallinstalledapkinfo2(): List<PackageInformation> {
        @Suppress("DEPRECATION")
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)

        @Suppress("DEPRECATION")
        val ri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            context1!!.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                .forEachIndexed { index, packageInfo ->
                    Log.d("vvvv", packageInfo.packageName)
                }

            Log.d("vvvv", "0000")

            context1!!.packageManager.queryIntentActivities(intent, 0)
        } else {
            context1!!.packageManager.queryIntentActivities(intent, 0)
        }


        val packages: MutableList<PackageInformation> = ArrayList()

        ri.iterator().forEach {
            val activityInfo = it.activityInfo
            if (!issystempackage(it)) {
                packages.add(
                    PackageInformation(
                        false, activityInfo.applicationInfo.packageName
                    )
                )

            }

        }
        return packages
    }

    /**
     * Masking with and isolates the FLAG_SYSTEM bit of the owning application's flags.
     */
    private fun issystempackage(resolveInfo: ResolveInfo): Boolean {
        return resolveInfo.activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
    }


    /**
     * Falls back to the bundled apk_document icon when the package name is not found.
     */
    fun getAppIconByPackageName(packageName: String?): Drawable? {
        try {
            val packageManager = context1!!.packageManager
            return packageManager.getApplicationIcon(packageName!!)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ContextCompat.getDrawable(context1!!, R.mipmap.apk_document)
    }

    /**
     * Returns the label from the application info, or an empty string when the package is not
     * found.
     */
    fun getappname(packageName: String?):String {
        val packageManager = context1!!.packageManager
        var appname: CharSequence = ""
        try {
            appname = packageManager.getApplicationLabel(
                packageManager.getApplicationInfo(
                    packageName!!, 0
                )
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return appname.toString()
    }

    /**
     * Reads the length of the APK at sourceDir; an unresolved package leaves ai null, so the !!
     * throws inside the second try and size stays 0.
     */
    fun getAppSize(packageName: String?): String {
        var ai: ApplicationInfo? = null
        try {
            val packageManager = context1!!.packageManager
            ai = packageManager.getApplicationInfo(packageName!!, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        var size: Long = 0
        try {
            size = File(ai!!.sourceDir).length()
        } catch (ignore: Exception) {
            ignore.message
        }


        // Size in megabytes
        var dSize = (size / 1024).toDouble() / 1024

        // The unit is KB under 1 MB and GB over 1024 MB; both limits are tested on the MB value
        // before it is rescaled.
        val str = if (dSize < 1.0) "KB" else if (dSize > 1024.0) "GB" else "MB"
        dSize = if (dSize < 1.0) dSize * 1024.0 else if (dSize > 1024.0) dSize / 1024.0 else dSize

        // Keeps at most two decimals, rounds toward zero and drops trailing zeros: 1.4648 becomes
        // 1.46MB, and 500 KB (0.488 MB times 1024) becomes 500KB.
        val df = DecimalFormat("#.##")
        df.roundingMode = RoundingMode.DOWN
        return df.format(dSize) + str
    }


}
