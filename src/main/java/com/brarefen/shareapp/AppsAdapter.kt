/*
 * Binds a list of installed packages to rows showing icon, label, package name and size, and lets
 * the user tick rows or tap a row to open or share that app. Each checkbox click updates the
 * item's isSelected flag. It then rebuilds comma-prefixed name strings from the adapter's two
 * selection lists, writes them to the ApplicationLabelName preferences and redraws all rows.
 * Tapping the icon or text area opens a dialog whose share button goes through shareByMode. That
 * method rereads the MaterialRadioButton preference to choose between sending a store link as text
 * and copying the installed APK to a public folder, then sending it as a stream.
 */
package com.brarefen.shareapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.brarefen.shareapp.tools.NewTool
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * activity is nullable but is dereferenced with !! in showOpenAppDialog, the open button and
 * permission, so those paths need a non-null activity; context serves inflation, preferences,
 * package lookups and starting the choosers.
 */
class AppsAdapter(
    private val activity: Activity?,
    private val context: Context,
    private var list: List<PackageInformation>
) :
    RecyclerView.Adapter<AppsAdapter.ViewHolder>() {

    /**
     * True means share the APK file and false means share a store link; shareByMode calls
     * readShareMode just before reading it, so a value set from outside is replaced before any
     * share.
     */
    var shareApk: Boolean = false
    /**
     * Labels of rows checked through this adapter instance, in click order. These lists start
     * empty and are not seeded from isSelected.
     */
    private val selectedAppNames = ArrayList<String>()
    /**
     * The click listener adds or removes a row's package name here together with its label in
     * selectedAppNames.
     */
    private val selectedPackageNames = ArrayList<String>()

    /**
     * Looks up the row's views once when the row is inflated, so binds only assign values.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageApk: ImageView = view.findViewById(R.id.imageApk)
        var textviewAppName: TextView = view.findViewById(R.id.AppName)
        var textViewAppPackageName: TextView = view.findViewById(R.id.AppPackag)
        var textViewApkPackageSize: TextView = view.findViewById(R.id.AppSize)
        var checkBox: CheckBox = view.findViewById(R.id.radioButton)
        var linearLayoutImageView: LinearLayout = view.findViewById(R.id.linearLayoutImageView)
        var linearLayoutTextView: LinearLayout = view.findViewById(R.id.linearLayoutTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_list, parent, false)
        return ViewHolder(view)
    }

    /**
     * A new DataApk is built on every bind and queries label, size and icon by package name, so a
     * package the system cannot resolve shows an empty label, 0KB and the fallback icon.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataApk = DataApk(context)
        val item = list[position]
        val appName = dataApk.getappname(item.name)
        val appSize = dataApk.getAppSize(item.name)
        val apkIcon = dataApk.getAppIconByPackageName(item.name)

        holder.textviewAppName.text = appName
        holder.textViewAppPackageName.text = item.name
        holder.textViewApkPackageSize.text = appSize
        holder.imageApk.setImageDrawable(apkIcon)
        // Restores the tick from the item, because a recycled row keeps the checkbox state of
        // whatever row it showed before.
        holder.checkBox.isChecked = list[position].isSelected
        // The listener reads isChecked after the click has already toggled it, so true means the
        // row was just ticked.
        holder.checkBox.setOnClickListener {

            // Comma-prefixed lists of the selected package names and app names
            var packageNames = ""
            var appNames = ""

            if (holder.checkBox.isChecked) {
                list[position].isSelected = true

                // Ticking packages a then b leaves the list [a, b] and packageNames ",a,b"; every
                // entry, the first included, gets a comma in front.
                selectedPackageNames.add(item.name)
                for (s in selectedPackageNames) {
                    packageNames += ",${s}"
                }

                selectedAppNames.add(appName)
                for (s in selectedAppNames) {
                    appNames += ",${s}"
                }

            } else {
                list[position].isSelected = false

                // remove drops only the first equal entry; with [a, b] stored, unticking a leaves
                // packageNames ",b".
                if (selectedPackageNames.contains(item.name)) {
                    selectedPackageNames.remove(item.name)
                }
                for (s in selectedPackageNames) {
                    packageNames += ",${s}"
                }

                if (selectedAppNames.contains(appName)) {
                    selectedAppNames.remove(appName)
                }
                for (s in selectedAppNames) {
                    appNames += ",${s}"

                }

            }

            // Both keys are rewritten on every click, with empty strings once the lists are empty;
            // apply() writes to disk asynchronously.
            context.getSharedPreferences("ApplicationLabelName", Context.MODE_PRIVATE).edit().apply {
                putString("ApplicationPackageName", packageNames)
                putString("ApplicationName", appNames)
                apply()
            }

            // Redraws every row, which rebinds each visible one and reruns readShareMode for it.
            notifyDataSetChanged()
        }

        // Refreshes shareApk from preferences on every bind.
        readShareMode()

        // Both areas open the same dialog with this row's package name and label, captured at bind
        // time.
        holder.linearLayoutImageView.setOnClickListener {
            showOpenAppDialog(item.name, appName)
        }
        holder.linearLayoutTextView.setOnClickListener {
            showOpenAppDialog(item.name, appName)
        }


    }

    /**
     * Any stored value other than exactly radioAPK, compared case-sensitively, selects link
     * sharing; when nothing is stored, the default selects APK sharing.
     */
    private fun readShareMode() {
        val sharedPreferences = context.getSharedPreferences("MaterialRadioButton", Context.MODE_PRIVATE)
        val isShareAPK = sharedPreferences.getString("isChecked", "radioAPK")
        shareApk = isShareAPK.equals("radioAPK", ignoreCase = false)
    }

    override fun getItemCount(): Int = list.size

    /**
     * Shows a dialog with share and open buttons; each button dismisses the dialog before it acts.
     */
    private fun showOpenAppDialog(packageName: String, appName: String) {
        val builder = AlertDialog.Builder(context, R.style.NewAlertDialogTheme)
        val view = LayoutInflater.from(context).inflate(
            R.layout.alertdialog_openapp,
            activity!!.findViewById<ViewGroup>(R.id.ConstraintLayout)
        )
        builder.setView(view)

        val alertDialog = builder.create()
        // A transparent window background leaves only the inflated layout visible; the window is
        // checked first because it may be null.
        if (alertDialog.window != null) {
            alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        alertDialog.show()

        val buttonShareApp = view.findViewById<Button>(R.id.ButtonShare_App)
        buttonShareApp.setOnClickListener {
            alertDialog.dismiss()
            shareByMode(packageName,appName)
        }

        val buttonOpenApp = view.findViewById<Button>(R.id.ButtonOpen_App)
        buttonOpenApp.setOnClickListener {
            alertDialog.dismiss()
            // The launch intent targets the package's launcher activity, and NEW_TASK starts it in
            // its own task.
            val intent = activity!!.packageManager.getLaunchIntentForPackage(packageName)
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity!!.startActivity(intent)
        }
    }

    /**
     * The preference is reread first, so a mode changed since the last bind applies to this share.
     */
    fun shareByMode(PackageName: String, appName: String) {
        readShareMode()
        if (shareApk) {
            shareApp(PackageName,appName)
        } else {
            shareLink(PackageName, appName)
        }
    }

    /**
     * When permission() returns false, nothing is shared and this method shows no message.
     */
    fun shareApp(PackageName: String, appName: String) {
        if (permission()) {
            share(PackageName, appName)
        }
    }

    /**
     * Sends the label and a Play Store details link built from the package name as plain text, so
     * this path needs no storage access and no APK copy.
     */
    fun shareLink(PackageName: String, appName: String) {
        val shareIntent = Intent()
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            "$appName : https://play.google.com/store/apps/details?id=$PackageName"
        )
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        context.startActivity(
            Intent.createChooser(
                shareIntent, "SelectToShare"
            )
        )
    }



    /**
     * Copies the installed APK found at sourceDir into a public folder under the app label's name
     * and shares that copy through a chooser.
     */
    private fun share(packageName: String, appName: String) {
        // Stays "" when the name is blank or the lookup throws. The copy then fails and the share
        // ends with the ErrorToShare toast.
        var sourceDir = ""

        try {
            // Blank names, after trimming spaces and control characters, skip the lookup.
            if (packageName.trim { it <= ' ' }.isNotEmpty()) {
                // API 33 and later take the ApplicationInfoFlags form of the call; older levels
                // take the int flags form.
                sourceDir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getApplicationInfo(
                        packageName, PackageManager.ApplicationInfoFlags.of(
                            0
                        )
                    ).sourceDir
                } else {
                    context.packageManager.getApplicationInfo(packageName, 0).sourceDir
                }
            }
        } catch (exception: Exception) {
            Log.i("ErrorException", exception.toString())
        }
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "*/*"
            val file: File
            file = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File("${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath}/Share App")
            } else {
                @Suppress("DEPRECATION")
                File(
                    Environment.getExternalStoragePublicDirectory(context.resources.getString(R.string.app_name))
                        .toString() + File.separator
                )
            }
            println(file.toString())
            val file2 = File(sourceDir)
            // Goes on only if the folder already exists or was just created; otherwise it returns
            // silently with no toast.
            if (!(file.isDirectory || file.mkdirs())) {
                return
            }
            // The file is named after the app label plus .apk, so an existing file of that name is
            // reused and its contents overwritten by the copy.
            val file3 = File(file.path + "/" + appName + ".apk")
            if (!file3.exists() && !file3.createNewFile()) {
                return
            }

            // Copy the installed APK into the public folder on a background thread
            val newSingleThreadScheduledExecutor: ScheduledExecutorService =
                Executors.newSingleThreadScheduledExecutor()
            val copy = newSingleThreadScheduledExecutor.submit(
                Runnable {
                    try {
                        // use closes both streams even when a read or write throws.
                        FileInputStream(file2).use { fileInputStream ->
                            FileOutputStream(file3).use { fileOutputStream ->
                                val byteArray = ByteArray(1024)
                                // Copies in 1024-byte chunks; read returns -1 at end of stream,
                                // and the check also stops on a 0-byte read.
                                while (true) {
                                    val read: Int = fileInputStream.read(byteArray)
                                    if (read <= 0) {
                                        break
                                    }
                                    fileOutputStream.write(byteArray, 0, read)
                                }
                            }
                        }
                        println("File copied.")
                    } catch (exception: java.lang.Exception) {
                        println(exception.message.toString())
                        throw exception
                    }
                })
            // shutdown() lets the queued copy finish, and get() waits for it, so the chooser below
            // starts only after a whole copy. A failed copy throws here and ends in the toast.
            newSingleThreadScheduledExecutor.shutdown()
            copy.get()
            // From API 24 a content URI under the provider authority is used, because sharing a
            // file URI with another app is refused there; older levels share the file path
            // directly.
            val uriForFile: Uri =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                    context,
                    "com.brarefen.shareapp.provider",
                    file3
                ) else Uri.fromFile(file3)
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile)
            // Assigning flags replaces earlier ones before NEW_TASK is added, so the receiver gets
            // read access to the URI and the chooser can start from a non-activity context.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(Intent.createChooser(intent, "SelectToShare"))


        } catch (exception: java.lang.Exception) {
            Toast.makeText(context, "ErrorToShare", Toast.LENGTH_SHORT).show()
            Log.i("ExceptionShare", exception.message.toString())
        }
    }


    /**
     * Below API 23 permissions are granted at install, and from API 33 this returns true without
     * checking; only API 23 to 32 defer to NewTool.checkStoragePermission.
     */
    private fun permission(): Boolean {
        val tool = NewTool(activity!!, context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return tool.checkStoragePermission()
        } else {
            return true
        }
    }
}
