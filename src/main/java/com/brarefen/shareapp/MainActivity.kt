/*
 * Lists installed apps, narrows the list by name as the user types, and shares the chosen apps
 * either as copied APK files or as Play Store links. The chosen package names and labels are read
 * as comma-separated strings from the "ApplicationLabelName" preferences, and clearSelection()
 * empties them. The APK-or-link choice is kept in the "MaterialRadioButton" preferences, and
 * starting() restores it. Each resume rebuilds the full list, clears the selection and refills the
 * label-to-package map that the search box reads. The back flag records whether a filtered list is
 * showing, so that Back restores the full list instead of leaving.
 */
package com.brarefen.shareapp

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.widget.AutoCompleteTextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.radiobutton.MaterialRadioButton
import com.brarefen.shareapp.tools.NewTool
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; onKeyDown and the close icon clear its text, so it must be set before
     * either can run.
     */
    private lateinit var autoCompleteTextView:AutoCompleteTextView

    /**
     * True while a non-empty filter is shown; onKeyDown then consumes Back to restore the full
     * list.
     */
    private var back: Boolean = false

     /**
      * App labels filled by getAllNameApp(); the search box matches typed text against the start
      * of each entry.
      */
     private var array=ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        enableEdgeToEdge()
        autoCompleteTextView=findViewById(R.id.autoCompleteTextView)
        val recyclerView=findViewById<RecyclerView>(R.id.recyclerView)
        val imageButton =
            findViewById<AppCompatImageView>(R.id.btn_share)
        // Opens Settings with no animation: on API 34 and up, overrideActivityTransition gets zero
        // enter and exit resources, and on older versions ActivityOptions gets zero animation ids.
        imageButton.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                val intent = Intent(this, Settings::class.java)
                startActivity(intent)
                overrideActivityTransition(
                    OVERRIDE_TRANSITION_OPEN,
                    0,
                    0
                )

            } else {
                val options = ActivityOptions.makeCustomAnimation(
                    this,
                    0,
                    0
                )
                startActivity(Intent(this, Settings::class.java), options.toBundle())
            }
        }

        val buttonShare = findViewById<FloatingActionButton>(R.id.floatingActionButton)
        buttonShare.setOnClickListener {
            share()

        }
        autoCompleteTextView.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {



            }

            // Filters by case-sensitive prefix. For example, "Ca" matches "Calculator" and
            // "Camera" but not "camera". Each match is turned into its package through map and
            // wrapped unselected in a new adapter. Empty text matches every label, so the whole
            // list comes back and back is reset to false.
            override fun afterTextChanged(s: Editable?) {



                // Only logs the matches; the list below is built by a second pass with the same
                // test.
                for (i in array ){
                    if (i.startsWith(s.toString())) {
                        Log.d("apkInfoExtractor"," : name : $i"+"\n")
                    }
                }
                val list=ArrayList<String>()
                for (i in array ){
                    if (i.startsWith(s.toString())) {

                        list.add(i)
                    }
                }
                val list2=ArrayList<PackageInformation>()
                for (i in list) {
                    // Labels come from array, which is filled together with map, so each lookup
                    // finds an entry. When two apps share a label, both rows show the package that
                    // was stored last.
                    list2.add(PackageInformation(false,map[i].toString()))
                }


                    // A new adapter is made on every edit; lifecycleScope runs it on the main
                    // thread and drops it if the activity is destroyed.
                    lifecycleScope.launch {

                            val appsAdapter = AppsAdapter(this@MainActivity, this@MainActivity, list2)
                            recyclerView.adapter = appsAdapter

                    }
                back = true
                if (s.toString().isEmpty()) back = false
            }
        })

        // Does the same reset as Back does while filtering: full list, no selection, empty search
        // text.
        findViewById<AppCompatImageView>(R.id.image_close).setOnClickListener {
            back = false

          starting()
            clearSelection()
            autoCompleteTextView.setText("")

        }

        // Shared by both radio listeners below; it only carries the value into preferences and is
        // never read back here.
        var isChecked: String? = null
        findViewById<MaterialRadioButton>(R.id.radioAPK).setOnClickListener {
            isChecked = "radioAPK"

            // Persisted so that starting() can re-check the same button after the activity is
            // rebuilt.
            val sharedPreferences =
                getSharedPreferences("MaterialRadioButton", MODE_PRIVATE).edit()
            sharedPreferences.putString("isChecked", isChecked)
            sharedPreferences.apply()
        }

        findViewById<MaterialRadioButton>(R.id.radioLink).setOnClickListener {
            isChecked = "radioLink"

            val sharedPreferences =
                getSharedPreferences("MaterialRadioButton", MODE_PRIVATE).edit()
            sharedPreferences.putString("isChecked", isChecked)
            sharedPreferences.apply()
        }
    }

    /**
     * Passing null to putString removes the key, so share() afterwards finds no package string and
     * returns at once.
     */
    private fun clearSelection() {
        val sharedPreferences=getSharedPreferences("ApplicationLabelName", MODE_PRIVATE).edit()
        sharedPreferences.putString("ApplicationPackageName",null)
        sharedPreferences.putInt("selectedPosition",1000000000)
        sharedPreferences.putString("ApplicationName",null)
        sharedPreferences.apply()
    }

    /**
     * Loads every installed app into a fresh vertical list, then re-checks the saved share mode.
     * If no mode was saved, "radioAPK" is used. The work runs on the main dispatcher, because no
     * other context is given.
     */
    private fun starting() {
        lifecycleScope.launch {
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.layoutManager = LinearLayoutManager(this@MainActivity,LinearLayoutManager.VERTICAL, false)
            val res = DataApk(this@MainActivity).getallinstalledapkinfo()
            val appsAdapter = AppsAdapter(this@MainActivity, this@MainActivity, res)
            recyclerView.adapter = appsAdapter
            val sharedPreferences =
                getSharedPreferences("MaterialRadioButton", MODE_PRIVATE)
            val isChecked=sharedPreferences.getString("isChecked","radioAPK")

            if(isChecked == "radioAPK") findViewById<MaterialRadioButton>(R.id.radioAPK).isChecked =
                true else findViewById<MaterialRadioButton>(R.id.radioLink).isChecked = true

        }

    }
/**
 * Maps a label to its package name; a later app with the same label overwrites the earlier entry.
 */
private var map=HashMap<String,String>()
    /**
     * Replaces array, not clears it, so stale labels from the last run never remain; getappname is
     * called twice per app, once for the key and once for the list.
     */
    private fun getAllNameApp() {
        array=ArrayList()
        val instance=DataApk(this)
            for (i in DataApk(this).getallinstalledapkinfo()) {

                map[instance.getappname(i.name)] =i.name
                array.add(instance.getappname(i.name))

            }
    }

    /**
     * Needs a saved package string; without one it does nothing. APK mode also needs permission()
     * to pass.
     */
    private fun share() {
        val sharedPreferences=getSharedPreferences("ApplicationLabelName", MODE_PRIVATE)
        val packageNames=sharedPreferences.getString("ApplicationPackageName",null)

        if(packageNames==null)return

        if (findViewById<MaterialRadioButton>(R.id.radioAPK).isChecked) {

            if (permission()) {

                shareApplication(this,packageNames,sharedPreferences.getString("ApplicationName","").toString() )
            }
        } else {
      // Both strings are split on commas, and the loop starts at index 1, so the first element of
      // each is skipped. The name list must have at least as many elements as the package list.
      // Example: ",a.b,c.d" with ",A,C" gives "A : …id=a.b" and "C : …id=c.d", each followed by a
      // blank line.
      val list=packageNames.split(",")
      val list2=  sharedPreferences.getString("ApplicationName","")!!.split(",")

            var text=""
            for ( i in 1 ..< list.size ) {
                text += list2[i] + " : https://play.google.com/store/apps/details?id=${list[i]}" + "\n\n"
            }
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_TEXT, text)
                type = "text/plain" // Set MIME type for plain text
            }
            startActivity(Intent.createChooser(shareIntent, "SelectToShare"))
        }

    }

    /**
     * Runs in lifecycleScope and does nothing when the name string is empty. Each non-blank
     * package is resolved to its installed APK path. Packages that fail to resolve are logged and
     * dropped. nameIndex records where each kept package stood, so labels still line up. Example:
     * ",a,x,b" with x not installed gives two paths and nameIndex [1,3].
     */
    private fun shareApplication(context: MainActivity, ApplicationPackageName: String, ApplicationName: String) {
       lifecycleScope.launch {
        try {
            if (ApplicationName != ""){
                val packageNames=ApplicationPackageName.split(",")

                val packages = mutableListOf<String>()
                // Where each kept package stands in packageNames, to find its name below.
                val nameIndex = mutableListOf<Int>()

                for ((n, i) in packageNames.withIndex()){
                    if(i.trim().isNotEmpty()) {
                        Log.i("ApkPackageName", "ApkPackageName : ApkPackageName : $i")
                        try {
                            val applicationInfo =context.packageManager.getApplicationInfo(i,0)
                            packages.add(applicationInfo.sourceDir)
                            nameIndex.add(n)
                        } catch (e: Exception) {
                            Log.i("ErrorException","ErrorException : packages : $e")
                            println("Exception 274 : ${e.message}")
                        }
                    }
                }


                    // A wildcard MIME type lets any target that accepts multiple streams appear in
                    // the chooser.
                    val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
                    intent.type = "*/*"

                    val files = mutableListOf<File>()
                    val list = mutableListOf<File>()
                    val copied = mutableListOf<File>()
                    val nameSplit=ApplicationName.split(",")
                    for (h in packages.indices) {
                        try {
                            val file = File(packages[h])
                            files.add(file)
                            // On API 29 and up, copies go to "Share App" under the public
                            // Downloads folder. On older versions, they go to a public folder
                            // named by the app_name string.
                            val filePath =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) File(
                                    Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS
                                    ).absolutePath + "/Share App"
                                ) else File(
                                    (Environment.getExternalStoragePublicDirectory(context.resources.getString(
                                        R.string.app_name
                                    )).toString() + File.separator)
                                )
                            println(filePath.toString())
                            // If the folder can neither be found nor made, the whole coroutine
                            // returns, and nothing is shared.
                            if (!filePath.isDirectory && !filePath.mkdirs()) return@launch
                            // Each copy is named after its label plus ".apk". A file with the same
                            // name that already exists is overwritten by the copy below.
                            val fileDes = File(
                                filePath.path + "/" + nameSplit[nameIndex[h]] + ".apk"
                            )
                            list.add(fileDes)
                            if (!fileDes.exists()) withContext(Dispatchers.IO){
                                fileDes.createNewFile()
                            }
                        } catch (exception: Exception) {
                            println("Exception 330 : ${exception.message}")
                        }
                    }
                    // Copies on the IO dispatcher in 1024-byte chunks. read returns -1 at the end,
                    // which ends the loop. use closes both streams even when a copy throws.
                    for (i in 0..<files.size) {
                        try {
                            withContext(Dispatchers.IO){


                                FileInputStream(files[i]).use { inputStream ->
                                    FileOutputStream(list[i]).use { outputStream ->
                                        val buffer = ByteArray(1024)
                                        var length: Int
                                        while ((inputStream.read(buffer).also { length = it }) > 0) {
                                            outputStream.write(buffer, 0, length)
                                        }
                                    }
                                }
                                println("File copied.")
                            }
                            // Only whole copies are shared; a failed one is left out.
                            copied.add(list[i])

                        } catch (exception: Exception) {
                            println("Exception 351 : ${exception.message}")
                        }
                    }
                    // On API 24 and up, each copy is turned into a content URI through
                    // FileProvider. The authority must match a provider declared for this app, or
                    // getUriForFile throws, and that file is skipped.
                    val newFiles = mutableListOf<Uri>()
                    for (i in copied) {
                        try {
                            newFiles.add(
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                                    this@MainActivity,
                                    "com.brarefen.shareapp.provider", i
                                ) else Uri.fromFile(i)
                            )
                        } catch (exception: Exception) {
                            println("Exception 374 : ${exception.message}")
                        }
                    }


                    // The list built by mutableListOf is an ArrayList, which is Serializable, so
                    // it can go into EXTRA_STREAM. The read grant lets the chosen app open the
                    // content URIs. NEW_TASK is added on top, so the grant is kept.
                    intent.putExtra(Intent.EXTRA_STREAM, newFiles as Serializable)
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(Intent.createChooser(intent, "SelectToShare"))
                }

        } catch (e: Exception) {
            Log.i("ExceptionShare",e.message.toString())
            println("Exception 396 : ${e.message}")
        }
        }
    }

    /**
     * Refreshes labels before the activity becomes visible again; onResume calls getAllNameApp as
     * well, so after a restart it runs twice.
     */
    override fun onRestart() {

        getAllNameApp()
        back = false
        super.onRestart()
    }


    /**
     * On API 33 and up, this returns true without a check. From 23 to 32, it asks NewTool. Below
     * 23, it returns true.
     */
    @SuppressLint("InlinedApi")
    private fun permission(): Boolean {
        val tool = NewTool(this, this)
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> true
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> tool.checkStoragePermission()
            else -> true
        }
    }



  /**
   * Copies this app's own APK into ExtractedApk under the external cache, named from its label in
   * lowercase with spaces removed. It then offers the copy through the chooser as a file URI. An
   * existing copy is overwritten. Otherwise the file is created first. If createNewFile returns
   * false, nothing is shared. Streams are closed only on the normal path.
   */
  private fun shareApplication0() {
        val applicationInfo = applicationContext.applicationInfo
        val info = """
             $applicationInfo
             
             """.trimIndent()
        Log.d("filePath : ", info)
        val filePath = applicationInfo.sourceDir
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "*/*"
        val fileOriginal = File(filePath)
        val info2 = """
             $fileOriginal
             
             """.trimIndent()
        Log.d("filePath : ", info2)
        try {
            // externalCacheDir can be null, and toString then gives "null", so the folder path
            // would start with that text.
            val exPath = externalCacheDir.toString() + "/ExtractedApk"
            val file = File(exPath)
            val info3 = """
     $file
     
     """.trimIndent()
            Log.d("filePath : ", info3)
            if (file.isDirectory || file.mkdirs()) {
                val fileDes = File(
                    file
                        .path + "/" + getString(applicationInfo.labelRes)
                        .replace(" ", "")
                        .lowercase() + ".apk"
                )
                val info4 = """
         $fileDes
         
         """.trimIndent()
                Log.d("filePath : ", info4)
                if (fileDes.exists()) {
                    val inputStream: InputStream = FileInputStream(fileOriginal)
                    val info5 = """
             $inputStream
             
             """.trimIndent()
                    Log.d("filePath : ", info5)
                    val outputStream: OutputStream =
                        FileOutputStream(fileDes)
                    val buffer = ByteArray(1024)
                    var length: Int
                    while (inputStream.read(buffer).also { length = it } > 0) {
                        outputStream.write(buffer, 0, length)
                    }
                    inputStream.close()
                    outputStream.close()
                    println("File copied.")

                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileDes))
                    val info6 = """
             ${Uri.fromFile(fileDes)}
             
             """.trimIndent()
                    Log.d("filePath : ", info6)
                    startActivity(Intent.createChooser(intent, "Share app via"))
                } else if (fileDes.createNewFile()) {
                    val inputStream: InputStream = FileInputStream(fileOriginal)
                    val info7 = """
             $inputStream
             
             """.trimIndent()
                    Log.d("filePath : ", info7)
                    val outputStream: OutputStream =
                        FileOutputStream(fileDes)
                    val buffer = ByteArray(1024)
                    var length: Int
                    while ((inputStream.read(buffer).also { length = it }) > 0) {
                        outputStream.write(buffer, 0, length)
                    }
                    inputStream.close()
                    outputStream.close()
                    println("File copied.")

                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileDes))
                    val info8 = """
             ${Uri.fromFile(fileDes)}
             
             """.trimIndent()
                    Log.d("filePath : ", info8)
                    startActivity(Intent.createChooser(intent, "Share app via"))
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Does the same as shareApplication0, but shares the copy through FileProvider. The authority
     * string here must match a declared provider, or getUriForFile throws
     * IllegalArgumentException, which the IOException catch does not handle.
     */
    private fun shareApplication2() {
        val applicationInfo = applicationContext.applicationInfo

        // Get the path to the APK file on the user's device
        val filePath = applicationInfo.sourceDir

        // Create an Intent to share the application
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "*/*"

        val fileOriginal = File(filePath)
        try {
            val exPath = externalCacheDir.toString() + "/ExtractedApk"
            val file = File(exPath)
            if (file.isDirectory || file.mkdirs()) {
                val fileDes = File(
                    file
                        .path + "/" + getString(applicationInfo.labelRes)
                        .replace(" ", "")
                        .lowercase() + ".apk"
                )
                if (fileDes.exists()) {
                    val inputStream: InputStream = FileInputStream(fileOriginal)
                    val outputStream: OutputStream =
                        FileOutputStream(fileDes)
                    val buffer = ByteArray(1024)
                    var length: Int
                    while (inputStream.read(buffer).also { length = it } > 0) {
                        outputStream.write(buffer, 0, length)
                    }
                    inputStream.close()
                    outputStream.close()
                    println("File copied.")

                    intent.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(
                            this,
                            "com.brarefen.myapplicati.provider",
                            fileDes
                        )
                    )
                    startActivity(Intent.createChooser(intent, "Share app via"))
                } else if (fileDes.createNewFile()) {
                    val inputStream: InputStream = FileInputStream(fileOriginal)

                    val outputStream: OutputStream =
                        FileOutputStream(fileDes)
                    val buffer = ByteArray(1024)
                    var length: Int
                    while ((inputStream.read(buffer).also { length = it }) > 0) {
                        outputStream.write(buffer, 0, length)
                    }
                    inputStream.close()
                    outputStream.close()
                    println("File copied.")

                    intent.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(
                            this,
                            "com.brarefen.myapplicati.provider",
                            fileDes
                        )
                    )
                    startActivity(Intent.createChooser(intent, "Share app via"))
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

        // Deliberately crashes when running under a different package name
        if(packageName.compareTo("com.brarefen.shareapp")!=0){
            val real: String? = null
            real!!.toByteArray(Charsets.UTF_8)
        }
        // The package check comes first, so the list and selection are only rebuilt in the
        // expected package. Each resume drops the previous selection and reloads labels for
        // search.
        starting()
        clearSelection()

            getAllNameApp()

    }
    /**
     * Back is consumed only while a filter is showing; otherwise the default handling runs, which
     * normally closes the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (back) {

                starting()
                clearSelection()
                back = false
                autoCompleteTextView.setText("")
                return true

            }

        }
        return super.onKeyDown(keyCode, event)
    }

}
