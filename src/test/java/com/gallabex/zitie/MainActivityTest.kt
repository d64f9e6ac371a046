/*
 * Checks that the app opens on home with the bottom bar shown, and that each of its three items
 * switches to its own page.
 */
package com.gallabex.zitie

import android.view.View
import com.gallabex.muban.page1.CopybookGeneratorFragment
import com.gallabex.zitie.page1.HomeFragment
import com.gallabex.zitie.page3.NotificationsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsOnHomeAndTheBottomBarSwitchesPages() {
        val activity = launch()
        assertTrue(activity.page is HomeFragment)
        assertTrue(activity.isShowing())
        // The bar holds exactly three items.
        assertEquals(3, activity.bottomBar.menu.size())

        activity.open(R.id.navigation_generator)
        assertTrue(activity.page is CopybookGeneratorFragment)
        activity.open(R.id.navigation_notifications)
        assertTrue(activity.page is NotificationsFragment)
        activity.open(R.id.navigation_home)
        assertTrue(activity.page is HomeFragment)
        // The bar is still visible after the round trip through all three pages.
        assertEquals(View.VISIBLE, activity.bottomBar.visibility)
    }
}
