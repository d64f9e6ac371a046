/*
 * Covers the home tab: its WebView start page, a print button that appears only once the WebView
 * has history, back presses handled inside the WebView, the payment gate on print, and the
 * settings pages that hide the bottom bar and return to home.
 */
package com.gallabex.zitie

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import com.gallabex.zitie.page1.HomeFragment
import com.gallabex.zitie.page2.SettingFragment
import com.gallabex.zitie.page2.YinsiFragment
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import stubs.PayFragment

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun printButtonShowsOnlyWithHistoryAndBackGoesBackInThePage() {
        val activity = launch()
        assertEquals("http://app-host.example/ziti/index2.html", activity.findViewById<WebView>(R.id.third_webview2)!!.url)
        // The print button starts hidden while the WebView has no history.
        assertEquals(View.GONE, activity.findViewById<Button>(R.id.button)!!.visibility)

        assertEquals(View.VISIBLE, activity.followLink().visibility)
        activity.onBackPressedDispatcher.onBackPressed()
        // The back press is spent on one WebView goBack; the home page stays and the activity is
        // not finishing.
        assertEquals(1, shadowOf(activity.findViewById<WebView>(R.id.third_webview2)!!).goBackInvocations)
        assertTrue(activity.page is HomeFragment)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun unpaidPrintOpensThePayPage() {
        val activity = launch()
        // No payed flag is stored, so print opens the pay page.
        assertTrue(activity.print() is PayFragment)
    }

    @Test
    fun paidPrintPrintsAndStaysHome() {
        // The flag is written before launch so the app starts as paid.
        SharePayed.putString("payed", "1", RuntimeEnvironment.getApplication())
        val activity = launch()
        assertTrue(activity.print() is HomeFragment)
        assertTrue(ShadowLog.getLogsForTag("PrintManager").isNotEmpty()) // no print service here: PrintManager.print logs and returns
    }

    @Test
    fun settingsCardsOpenTheirDocumentsAndCloseButtonsGoBack() {
        val activity = launch()
        activity.findViewById<Button>(R.id.button_setting)!!.performClick()
        idle()
        assertTrue(activity.page is SettingFragment)
        // The settings page hides the bottom bar entirely.
        assertFalse(activity.isShowing())
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime) // home's print-button poll stopped with its view

        // Each card opens YinsiFragment on its own asset page with the bar hidden; opening the
        // asset proves the file ships, and the close button returns to settings.
        for ((card, name) in listOf(R.id.yinsi_card to "yinsi", R.id.xieyi_card to "xieyi", R.id.fankui_card to "fankui")) {
            activity.findViewById<View>(card)!!.performClick()
            idle()
            assertTrue(activity.page is YinsiFragment)
            assertFalse(activity.isShowing())
            assertEquals("file:///android_asset/json/$name.html", activity.findViewById<WebView>(R.id.third_webview)!!.url)
            activity.assets.open("json/$name.html").close()
            activity.findViewById<Button>(R.id.third_close_button)!!.performClick()
            idle()
            assertTrue(activity.page is SettingFragment)
        }
        // The second close button leads home, the bar returns, and the print-button poll works
        // again.
        activity.findViewById<Button>(R.id.third_close_button2)!!.performClick()
        idle()
        assertTrue(activity.page is HomeFragment)
        assertTrue(activity.isShowing())
        assertEquals(View.VISIBLE, activity.followLink().visibility)
    }
}
