/*
 * Thin helpers over ContextCompat and ActivityCompat for checking and requesting a single runtime
 * permission. A null context, activity or permission argument throws through !!.
 */
package com.brarefen.shareapp.tools

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class Tools{
    fun getcheckSelfPermission(context: Context?,permission:String?): Boolean {
        return ContextCompat.checkSelfPermission(
            context!!,
            permission!!
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * requestcode is passed back to the activity's onRequestPermissionsResult so callers can tell
     * requests apart.
     */
    fun getrequestPermissions(activity: Activity?,permission:String,requestcode:Int){
        // Below API 23 permissions are granted at install time, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(
                activity!!, arrayOf(
                    permission
                ),
                requestcode
            )
            ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }}
}
