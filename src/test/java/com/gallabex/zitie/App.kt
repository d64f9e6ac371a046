package com.gallabex.zitie

import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.concurrent.TimeUnit
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** MainActivity started as its users start it. */
fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

val MainActivity.bottomBar: BottomNavigationView get() = findViewById(R.id.nav_view)!!

val MainActivity.page: Fragment
    get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

fun MainActivity.open(item: Int) {
    bottomBar.selectedItemId = item
    idle()
}

/** Stands in for the user following a link on home (Robolectric's loadUrl keeps no history); returns the print button. */
fun MainActivity.followLink(): Button {
    val webView = findViewById<WebView>(R.id.third_webview2)!!
    listOf(webView.url!!, "http://app-host.example/ziti/page2.html").forEach { shadowOf(webView).pushEntryToHistory(it) }
    ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS) // the print button's poll
    return findViewById(R.id.button)!!
}

/** Taps home's print button once the page has history; returns the page that then shows. */
fun MainActivity.print(): Fragment {
    followLink().performClick()
    idle()
    return page
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the app's background work has done what [done] waits for. */
fun idleUntil(done: () -> Boolean) {
    repeat(400) {
        idle()
        if (done()) return
        Thread.sleep(25)
    }
    fail("timed out")
}
