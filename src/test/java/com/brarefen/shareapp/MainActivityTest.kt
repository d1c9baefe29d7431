/*
 * Robolectric tests for MainActivity's app list and the controls around it. Each test installs
 * Alpha (2048 bytes, no icon) and Beta (3 MiB, with its own icon), starts the activity, and reads
 * rows only after a layout pass. The tests cover the case-sensitive prefix filter in the
 * autocomplete box and its reset by the close icon and by Back. They also cover the share mode
 * kept in SharedPreferences and the checked rows stored there as comma-joined strings. A last test
 * checks the size formatting that DataApk applies.
 */
package com.brarefen.shareapp

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.ImageView
import com.google.android.material.radiobutton.MaterialRadioButton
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

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val folder = TemporaryFolder()
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each access reads the preferences file again after the activity has written to
     * it.
     */
    private val selection get() = context.getSharedPreferences("ApplicationLabelName", 0)
    /**
     * Only Beta gets a registered icon, so Alpha's row must show the fallback drawable.
     */
    private val betaIcon = ColorDrawable(0xFF00FF00.toInt())

    @Before
    fun install() {
        installApp(context, folder.root, "com.example.alpha", "Alpha", 2048)
        installApp(context, folder.root, "com.example.beta", "Beta", 3L * 1024 * 1024)
        shadowOf(context.packageManager).setApplicationIcon("com.example.beta", betaIcon)
    }

    /**
     * Sorted so that assertions do not depend on the order of the rows.
     */
    private fun MainActivity.labels() = rows().map { it.text(R.id.AppName) }.sorted()

    /**
     * Sends both DOWN and UP, so the activity sees a complete Back press.
     */
    private fun MainActivity.pressBack() {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    private fun MainActivity.box() = findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)

    @Test
    fun listsEveryLauncherAppWithLabelPackageSizeAndIcon() {
        // A bold span checks that the row shows the label as plain text.
        val styled = SpannableString("Gamma").apply { setSpan(StyleSpan(Typeface.BOLD), 0, 5, 0) }
        installApp(context, folder.root, "com.example.gamma", styled, 1024)
        val activity = startMainActivity()
        // "Share App" is the app under test, which is also listed as a launcher app.
        assertEquals(listOf("Alpha", "Beta", "Gamma", "Share App"), activity.labels())
        val alpha = activity.row("Alpha")
        assertEquals("com.example.alpha", alpha.text(R.id.AppPackag))
        assertEquals("2KB", alpha.text(R.id.AppSize))
        val fallback = alpha.findViewById<ImageView>(R.id.imageApk).drawable
        // Alpha has no registered icon, so its row falls back to the apk_document mipmap.
        assertEquals(R.mipmap.apk_document, shadowOf(fallback).createdFromResId)
        assertSame(betaIcon, activity.row("Beta").findViewById<ImageView>(R.id.imageApk).drawable)
    }

    @Test
    fun typingKeepsTheLabelsThatStartWithTheTextCaseSensitive() {
        val activity = startMainActivity()
        activity.box().setText("B")
        assertEquals(listOf("Beta"), activity.labels())
        // Lowercase "a" matches nothing, because "Alpha" starts with an uppercase A.
        activity.box().setText("a")
        assertEquals(emptyList<String>(), activity.labels())
        activity.box().setText("")
        // Clearing the text brings back all three default rows: Alpha, Beta and Share App.
        assertEquals(3, activity.labels().size)
    }

    @Test
    fun closeIconAndBackResetTheFilterAndTheSelection() {
        val activity = startMainActivity()
        activity.box().setText("Al")
        activity.row("Alpha").findViewById<CheckBox>(R.id.radioButton).performClick()
        // The Alpha row survives the "Al" filter, and checking it writes its package with a
        // leading comma.
        assertEquals(",com.example.alpha", selection.getString("ApplicationPackageName", null))

        activity.findViewById<View>(R.id.image_close).performClick()
        assertEquals("", activity.box().text.toString())
        assertEquals(3, activity.labels().size)
        // Closing clears the text, restores every row and removes the stored selection entirely
        // (null, not an empty string).
        assertNull(selection.getString("ApplicationPackageName", null))

        // Back with a filter active resets it and stays; Back without one leaves.
        activity.box().setText("Al")
        activity.pressBack()
        assertEquals("", activity.box().text.toString())
        assertEquals(3, activity.labels().size)
        // The first Back only resets the active filter.
        assertFalse(activity.isFinishing)
        activity.pressBack()
        // With no filter left, the second Back finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareModeIsSavedAndRestoredWithApkAsTheDefault() {
        val first = startMainActivity()
        // With nothing saved yet, the APK radio button starts checked.
        assertTrue(first.findViewById<MaterialRadioButton>(R.id.radioAPK).isChecked)
        first.findViewById<MaterialRadioButton>(R.id.radioLink).performClick()
        // The chosen button is stored by its id name under "isChecked"; a fresh activity reads it
        // back and checks that button.
        assertEquals("radioLink", context.getSharedPreferences("MaterialRadioButton", 0).getString("isChecked", null))
        assertTrue(startMainActivity().findViewById<MaterialRadioButton>(R.id.radioLink).isChecked)
    }

    @Test
    fun checkedRowsAreStoredCommaJoinedInClickOrder() {
        val activity = startMainActivity()
        activity.row("Beta").findViewById<CheckBox>(R.id.radioButton).performClick()
        activity.row("Alpha").findViewById<CheckBox>(R.id.radioButton).performClick()
        // Entries are appended in click order, each after a comma: Beta, then Alpha, gives
        // ",com.example.beta,com.example.alpha".
        assertEquals(",com.example.beta,com.example.alpha", selection.getString("ApplicationPackageName", null))
        assertEquals(",Beta,Alpha", selection.getString("ApplicationName", null))

        // Unchecking Beta removes its entry from both strings, and Alpha stays checked.
        activity.row("Beta").findViewById<CheckBox>(R.id.radioButton).performClick()
        assertTrue(activity.row("Alpha").findViewById<CheckBox>(R.id.radioButton).isChecked)
        assertFalse(activity.row("Beta").findViewById<CheckBox>(R.id.radioButton).isChecked)
        assertEquals(",com.example.alpha", selection.getString("ApplicationPackageName", null))
        assertEquals(",Alpha", selection.getString("ApplicationName", null))
    }

    @Test
    fun appSizeIsShownInKbBelowOneMbAndInGbAboveOneThousandTwentyFourMb() {
        val data = DataApk(context)
        // 512000 / 1024 = 500 KB. Exactly 1024 MB stays in MB. 1288490189 bytes is about 1228.8
        // MB, so it goes to GB.
        val sizes = mapOf("kb" to 512_000L, "mb" to 1024L * 1024 * 1024, "gb" to 1_288_490_189L)
        sizes.forEach { (name, bytes) -> installApp(context, folder.root, "com.example.$name", name, bytes) }
        assertEquals("500KB", data.getAppSize("com.example.kb"))
        assertEquals("1024MB", data.getAppSize("com.example.mb"))
        // 1288490189 / 1073741824 is just under 1.2. The expected "1.19GB" shows the value is cut
        // to two decimals rather than rounded.
        assertEquals("1.19GB", data.getAppSize("com.example.gb"))
        // An unknown package gives "0KB" rather than failing.
        assertEquals("0KB", data.getAppSize("com.example.missing"))
    }
}
