/*
 * Robolectric tests for the Settings screen. Each test opens Settings through the main screen's
 * btn_share, using the intent that the app itself builds. It then clicks one item and checks the
 * dialog shown or the intent started.
 */
package com.brarefen.shareapp

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Opens Settings the way the app does: through btn_share on the main screen. */
    private fun openSettings(): Settings {
        startMainActivity().findViewById<View>(R.id.btn_share).performClick()
        val intent = shadowOf(context).nextStartedActivity
        // Confirms that btn_share targets Settings before building that activity from the very
        // same intent.
        assertEquals(Settings::class.java.name, intent.component?.className)
        // setup() creates, starts and resumes the activity, so its click listeners are in place.
        return Robolectric.buildActivity(Settings::class.java, intent).setup().get()
    }

    private fun Settings.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun backClosesSettings() {
        val settings = openSettings()
        settings.click(R.id.back)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun developerInformationOpensTheDeveloperDialog() {
        openSettings().click(R.id.TextDev)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The developer dialog puts its text as the first child of the ConstraintLayout.
        val text = dialog.findViewById<ViewGroup>(R.id.ConstraintLayout).getChildAt(0) as TextView
        assertEquals(context.getString(R.string.Developer_information), text.text.toString())
    }

    @Test
    fun applicationInformationShowsTheVersionAndThisYear() {
        openSettings().click(R.id.TextView_3)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Hint_title shows the version name, and date_title shows the year. The year is computed
        // when the test runs, so the assertion holds in any year.
        assertEquals("6.0.0", dialog.findViewById<TextView>(R.id.Hint_title).text.toString())
        assertEquals(Calendar.getInstance().get(Calendar.YEAR).toString(), dialog.findViewById<TextView>(R.id.date_title).text.toString())
    }

    @Test
    fun policyOpensThePolicyPage() {
        openSettings().click(R.id.TextView_4)
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The policy item starts an ACTION_VIEW intent whose data is the policy page's address.
        assertEquals(Uri.parse("https://app-site.example/policy"), intent.data)
    }

    @Test
    fun shareButtonSharesThisAppsStoreLink() {
        openSettings().click(R.id.magic_button)
        // The started intent is a chooser wrapping the ACTION_SEND intent in EXTRA_INTENT; "!!"
        // fails the test if that extra is absent.
        val send = shadowOf(context).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The text is the app's label, " : ", and the store link built from this app's own package
        // name.
        assertEquals(
            "Share App : https://play.google.com/store/apps/details?id=com.brarefen.shareapp",
            send.getStringExtra(Intent.EXTRA_TEXT)
        )
    }
}
