/*
 * Robolectric tests for sharing from MainActivity. In link mode, the floating button sends one
 * text made of store links. In APK mode, it copies each selected APK into "Download/Share App" on
 * external storage and sends FileProvider content URIs. A row's dialog shares that single app by
 * the saved mode, reports a failed copy with a toast, and can open the app. The copies run off the
 * main looper, so each test polls with awaitStarted.
 */
package com.brarefen.shareapp

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.core.content.FileProvider
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SharingTest {
    companion object {
        /** External storage. FileProvider keeps the root it first sees, so every test shares one. */
        @ClassRule @JvmField val storage = TemporaryFolder()
    }

    @get:Rule val folder = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, because the class rule's root exists only once that rule has run.
     */
    private val shared get() = File(storage.root, "Download/Share App")
    private lateinit var alphaApk: File
    private lateinit var betaApk: File

    @Before
    fun install() {
        // Robolectric points these two at different folders; on a device both lie on one volume.
        ShadowEnvironment.setExternalStorageDirectory(storage.root.toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.root.toPath())
        // The storage folder is shared by every test, so earlier copies are deleted to keep each
        // test's files its own.
        File(storage.root, "Download").deleteRecursively()
        // installApp writes the package name at the start of each file, so the two APKs differ in
        // content as well as in size.
        alphaApk = installApp(context, folder.root, "com.example.alpha", "Alpha", 5000)
        betaApk = installApp(context, folder.root, "com.example.beta", "Beta", 3000)
    }

    private fun MainActivity.select(label: String) = row(label).findViewById<CheckBox>(R.id.radioButton).performClick()

    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()

    /** Runs the main looper until the app starts an activity: the APK copies run off it. */
    private fun awaitStarted(): Intent {
        // Up to 500 rounds of 10 ms, about five seconds, before the test fails.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            // repeat is inline, so this return leaves awaitStarted directly with the first started
            // intent.
            shadowOf(context).nextStartedActivity?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no activity started")
    }

    /**
     * Unwraps the ACTION_SEND intent from the chooser; "!!" fails the test if it is missing.
     */
    private fun Intent.chosen() = getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!

    /** The content URI that the app's FileProvider gives for a copy in Download/Share App. */
    private fun uriOf(name: String) = FileProvider.getUriForFile(context, "com.brarefen.shareapp.provider", File(shared, name))

    /**
     * The same "label : store link" form that Settings uses for this app.
     */
    private fun link(label: String, packageName: String) =
        "$label : https://play.google.com/store/apps/details?id=$packageName"

    @Test
    fun fabInLinkModeSharesAStoreLinkForEachSelectedApp() {
        val activity = startMainActivity()
        activity.click(R.id.radioLink)
        activity.select("Beta")
        activity.select("Alpha")
        activity.click(R.id.floatingActionButton)
        val send = awaitStarted().chosen()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(
            link("Beta", "com.example.beta") + "\n\n" + link("Alpha", "com.example.alpha") + "\n\n",
            send.getStringExtra(Intent.EXTRA_TEXT)
        )
    }

    @Test
    fun fabInApkModeCopiesEachSelectedApkAndSharesItsContentUri() {
        val activity = startMainActivity()
        // With no row checked, the button starts nothing.
        activity.click(R.id.floatingActionButton)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(context).nextStartedActivity)

        activity.select("Alpha")
        activity.select("Beta")
        activity.click(R.id.floatingActionButton)
        val send = awaitStarted().chosen()
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        val uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // URIs follow the click order, and each copy is named after the app's label plus ".apk".
        assertEquals(listOf(uriOf("Alpha.apk"), uriOf("Beta.apk")), uris)
        // Comparing the bytes proves that each copy is complete, not just created.
        assertArrayEquals(alphaApk.readBytes(), File(shared, "Alpha.apk").readBytes())
        assertArrayEquals(betaApk.readBytes(), File(shared, "Beta.apk").readBytes())
    }

    @Test
    fun rowDialogSharesThatAppByTheSavedModeAndOpensIt() {
        // Large enough that the copy is still running if the chooser does not wait for it.
        alphaApk = installApp(context, folder.root, "com.example.alpha", "Alpha", 64L shl 20)
        val activity = startMainActivity()
        // Clicking either the text part or the image part of a row opens its dialog.
        fun dialog(part: Int): Dialog {
            activity.row("Alpha").findViewById<View>(part).performClick()
            return ShadowDialog.getLatestDialog()
        }

        dialog(R.id.linearLayoutTextView).findViewById<View>(R.id.ButtonShare_App).performClick()
        val apk = awaitStarted().chosen()
        assertEquals(Intent.ACTION_SEND, apk.action)
        assertEquals(uriOf("Alpha.apk"), apk.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        // Equal lengths show that the chooser started only after the whole copy was written.
        assertEquals(alphaApk.length(), File(shared, "Alpha.apk").length())
        assertArrayEquals(alphaApk.readBytes(), File(shared, "Alpha.apk").readBytes())

        // Deleting the source makes the copy fail: the app shows "ErrorToShare" and starts no
        // chooser.
        alphaApk.delete()
        dialog(R.id.linearLayoutTextView).findViewById<View>(R.id.ButtonShare_App).performClick()
        assertEquals("ErrorToShare", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(context).nextStartedActivity)

        // Switching the radio to link mode makes the same dialog share a store link instead of the
        // APK.
        activity.click(R.id.radioLink)
        dialog(R.id.linearLayoutImageView).findViewById<View>(R.id.ButtonShare_App).performClick()
        assertEquals(link("Alpha", "com.example.alpha"), awaitStarted().chosen().getStringExtra(Intent.EXTRA_TEXT))

        val open = dialog(R.id.linearLayoutTextView)
        open.findViewById<View>(R.id.ButtonOpen_App).performClick()
        // Opening starts an activity in Alpha's package and dismisses the dialog.
        assertEquals("com.example.alpha", awaitStarted().component?.packageName)
        assertFalse(open.isShowing)
    }
}
