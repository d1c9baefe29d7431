/*
 * Robolectric tests for the permission helpers and the package-listing helpers. Before each test,
 * two launcher apps are installed: an ordinary one and one flagged as a system app. The permission
 * tests start MainActivity and check results through the activity's and the application's shadows.
 * The listing tests call DataApk and DataApk2 directly on the application context, with no
 * activity.
 */
package com.brarefen.shareapp

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.Settings
import android.text.SpannableString
import android.view.View
import com.brarefen.shareapp.tools.NewTool
import com.brarefen.shareapp.tools.Tools
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    /**
     * Holds the fake APK files that installApp writes. JUnit deletes the folder after each test.
     */
    @get:Rule val folder = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The permission under test. It stays denied until a test calls grantPermissions on the
     * application shadow.
     */
    private val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE

    @Before
    fun install() {
        // Alpha is 2048 bytes, so 2048 / 1024 gives the "2KB" expected later.
        installApp(context, folder.root, "com.example.alpha", "Alpha", 2048)
        // FLAG_SYSTEM lets the listing test check which listings leave system apps out.
        installApp(context, folder.root, "com.example.system", "System", 1024, ApplicationInfo.FLAG_SYSTEM)
    }

    @Test
    fun storagePermissionIsGrantedRequestedOrExplainedWithASettingsDialog() {
        // Runs through three states in order: no rationale (request code 55 is sent), rationale
        // shown (a dialog appears), and permission granted (the check returns true).
        val activity = startMainActivity()
        val tool = NewTool(activity, activity)
        assertFalse(tool.checkStoragePermission())
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(55, request.requestCode)
        assertArrayEquals(arrayOf(storage), request.requestedPermissions)
        // Clears any earlier started activity so that the next nextStartedActivity read sees only
        // the settings intent.
        shadowOf(context).clearNextStartedActivities()

        // With a rationale due, checkStoragePermission shows a dialog instead of requesting the
        // permission again.
        shadowOf(context.packageManager).setShouldShowRequestPermissionRationale(storage, true)
        assertFalse(tool.checkStoragePermission())
        val dialog = ShadowDialog.getLatestDialog()
        // This button dismisses the dialog and opens the app's details page in system settings.
        dialog.findViewById<View>(R.id.outlinedBut).performClick()
        assertFalse(dialog.isShowing)
        val details = shadowOf(context).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        // The data is "package:" followed by the app's own package name.
        assertEquals(Uri.parse("package:com.brarefen.shareapp"), details.data)
        tool.checkStoragePermission()
        // The other button only dismisses the dialog; the null read below confirms that nothing
        // was started.
        ShadowDialog.getLatestDialog().apply { findViewById<View>(R.id.outlinedButton).performClick() }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(context).nextStartedActivity)

        shadowOf(context).grantPermissions(storage)
        assertTrue(tool.checkStoragePermission())
    }

    @Test
    fun toolsCheckAndRequestPermissions() {
        val activity = startMainActivity()
        val tools = Tools()
        // Tools passes the request code through unchanged, so 7 comes back as the last request
        // code.
        assertFalse(tools.getcheckSelfPermission(activity, storage))
        tools.getrequestPermissions(activity, storage, 7)
        assertEquals(7, shadowOf(activity).lastRequestedPermission.requestCode)
        shadowOf(context).grantPermissions(storage)
        assertTrue(tools.getcheckSelfPermission(activity, storage))
    }

    @Test
    fun secondListingsLeaveSystemAppsOut() {
        // The app under test is expected next to Alpha, while the FLAG_SYSTEM package is left out
        // of both second listings.
        val expected = setOf("com.brarefen.shareapp", "com.example.alpha")
        assertEquals(expected, DataApk(context).getallinstalledapkinfo2().map { it.name }.toSet())
        assertEquals(expected, DataApk2(context).getallinstalledapkinfo().map { it.name }.toSet())
        // The first DataApk listing keeps system apps.
        assertTrue(DataApk(context).getallinstalledapkinfo().any { it.name == "com.example.system" })
    }

    @Test
    fun dataApk2LooksUpNameSizeAndIconWithFallbacksForUnknownPackages() {
        // A distinct drawable, so assertSame proves that the exact registered icon is returned.
        val icon = ColorDrawable(0xFF0000FF.toInt())
        shadowOf(context.packageManager).setApplicationIcon("com.example.alpha", icon)
        val data = DataApk2(context)
        assertEquals("Alpha", data.getappname("com.example.alpha"))
        // A SpannableString label checks that getappname returns its plain text.
        installApp(context, folder.root, "com.example.styled", SpannableString("Styled"), 1024)
        assertEquals("Styled", data.getappname("com.example.styled"))
        assertEquals("2KB", data.getAppSize("com.example.alpha"))
        assertSame(icon, data.getAppIconByPackageName("com.example.alpha"))
        // Unknown packages fall back to an empty name, "0KB" and the apk_document mipmap.
        assertEquals("", data.getappname("com.example.missing"))
        assertEquals("0KB", data.getAppSize("com.example.missing"))
        assertEquals(R.mipmap.apk_document, shadowOf(data.getAppIconByPackageName("com.example.missing")).createdFromResId)
    }
}
