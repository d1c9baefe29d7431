/*
 * Settings screen that wires each of its rows to an action. The back row closes the activity with
 * no transition, and two rows open themed dialogs. One row opens a policy page in a viewer app,
 * and the share button offers the app name with its store link through a chooser. Both dialogs
 * follow the same steps: inflate a layout, build the AlertDialog and clear its window background
 * before showing it.
 */
package com.brarefen.shareapp

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import java.util.GregorianCalendar

class Settings : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        enableEdgeToEdge()
        val shareButton = findViewById<Button>(R.id.magic_button)
        findViewById<View>(R.id.back).setOnClickListener {
            finish()
            // Passing 0 for both animations suppresses the closing transition.
            overridePendingTransition(0, 0)
        }
        findViewById<View>(R.id.TextDev).setOnClickListener {showDeveloperDialog()}
        findViewById<View>(R.id.TextView_3).setOnClickListener{showAppInformation()}
        findViewById<View>(R.id.TextView_4).setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri
                        .parse("https://app-site.example/policy")
                )
            )
        }
        shareButton.setOnClickListener{
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            val shareBody =
                resources.getString(R.string.app_name)
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "$shareBody : https://play.google.com/store/apps/details?id=com.brarefen.shareapp"
            )
            sendIntent.type = "text/plain"
            // Wrapping the intent in a chooser makes the system list the apps that accept
            // text/plain each time instead of going straight to a default one.
            startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.app_name)))
        }
    }

    private fun showAppInformation(){
        // Current year in the device's default time zone, shown in the dialog's date field.
        val year = GregorianCalendar().get(GregorianCalendar.YEAR)
        val builder = AlertDialog.Builder(this, R.style.NewAlertDialogTheme)
        val view = LayoutInflater.from(this).inflate(
            R.layout.info_app,
            findViewById<ViewGroup>(R.id.ConstraintLayout)
        )
        builder.setView(view)
        view.findViewById<TextView>(R.id.Hint_title).text = "6.0.0"
        view.findViewById<TextView>(R.id.date_title).text = year.toString()
        val alertDialog = builder.create()
        if (alertDialog.window != null) {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        alertDialog.show()

    }
    private fun showDeveloperDialog(){
        val builder = AlertDialog.Builder(this, R.style.NewAlertDialogTheme)
        // Same steps as showAppInformation, but no fields in this layout are filled in.
        val view = LayoutInflater.from(this).inflate(
            R.layout.dev,
            findViewById<ViewGroup>(R.id.ConstraintLayout)
        )
        builder.setView(view)
        val alertDialog = builder.create()
        if (alertDialog.window != null) {
            alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        alertDialog.show()
    }
}
