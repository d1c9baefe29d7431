/*
 * Checks the external-storage write permission for an activity. When the permission is missing, it
 * either asks for it or shows a dialog pointing to the app's system settings page.
 * checkStoragePermission returns true only when the permission is already granted. A false result
 * means a request or dialog is under way, so the caller must check again later.
 */
package com.brarefen.shareapp.tools

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.brarefen.shareapp.R

class NewTool( private val activity: Activity,private val context: Context) {
    fun checkStoragePermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // A rationale is due once the user has denied the permission before, so the settings
            // dialog is shown instead of asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showSettingsDialog()
            } else {
                // The result comes back to the activity's onRequestPermissionsResult with request
                // code 55.
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 55)
            }
            false
        } else {
            true
        }
    }
    private fun showSettingsDialog(){
        val builder = AlertDialog.Builder(context, R.style.NewAlertDialogTheme)
        val view =
            LayoutInflater.from(context).inflate(
                R.layout.alertdialog_pr,
                activity.findViewById<ViewGroup>(R.id.ConstraintLayout)
            )
        builder.setView(view)
        val alertDialog = builder.create()
        if (alertDialog.window != null) {
            alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        alertDialog.show()
        view.findViewById<Button>(R.id.outlinedBut).setOnClickListener {
            alertDialog.dismiss()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package: URI makes the settings screen open on this app's own details page.
            intent.data = Uri.parse("package:" + context.packageName)
            context.startActivity(intent)
        }
        view.findViewById<Button>(R.id.outlinedButton).setOnClickListener {
            alertDialog.dismiss()
        }
    }
}
