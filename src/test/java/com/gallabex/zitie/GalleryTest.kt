/*
 * Checks the gallery tab's grid of styles and the payment check it sends on opening.
 * PaymentCheckServer answers on the proxy port, and the stored payed flag then decides whether
 * home's print leads to PayFragment or stays on HomeFragment.
 */
package com.gallabex.zitie

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallabex.zitie.page1.HomeFragment
import com.gallabex.zitie.page3.NotificationsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.PayFragment
import stubs.PaymentCheckServer

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    private fun MainActivity.printFromHome(): Fragment {
        open(R.id.navigation_home)
        return print()
    }

    /**
     * Gives null until the app has stored an answer.
     */
    private fun payed() = SharePayed.getString("payed", RuntimeEnvironment.getApplication())

    @Test
    fun showsTheNineStylesInTwoColumns() {
        val activity = launch()
        activity.open(R.id.navigation_notifications)
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_notifications)!!
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        val adapter = grid.adapter!!
        assertEquals(9, adapter.itemCount)
        val titles = listOf("控笔练习", "田英章楷书", "田英章行书", "张清平楷书", "张清平行书", "喻兵行楷", "司马彦行书", "汉仪瘦金体", "杨任东竹石体")
        for (i in 0 until 9) {
            // Any parent will do, since rows are inflated unattached.
            val holder = adapter.createViewHolder(FrameLayout(activity), 0)
            adapter.bindViewHolder(holder, i)
            assertEquals(titles[i], holder.itemView.findViewById<TextView>(R.id.item_title)!!.text)
            val image = holder.itemView.findViewById<ImageView>(R.id.item_image)!!
            // Assumes the drawables zitie1 to zitie9 get consecutive resource ids, one per item in
            // order.
            assertEquals(R.drawable.zitie1 + i, shadowOf(image.drawable).createdFromResId)
        }
    }

    @Test
    fun unpaidAnswerLeavesTheAppUnpaid() = PaymentCheckServer().use { server ->
        val activity = launch()
        activity.open(R.id.navigation_notifications)
        idleUntil { server.requestCount == 1 }
        // The request alone does not prove the answer was handled, so the test waits before
        // checking that the flag stays null.
        Thread.sleep(200) // time for the app to read the answer
        idle()
        assertNull(payed())
        assertTrue(activity.printFromHome() is PayFragment)
    }

    @Test
    fun payedAnswerIsStoredAndHomePrints() = PaymentCheckServer().use { server ->
        server.payed = true
        val activity = launch()
        activity.open(R.id.navigation_notifications)
        // A payed answer is kept as the string 1.
        idleUntil { payed() == "1" }
        assertTrue(activity.printFromHome() is HomeFragment)
    }

    @Test
    fun noServerLeavesTheAppUnpaid() {
        val activity = launch()
        activity.open(R.id.navigation_notifications)
        // With no server the connection is refused; the gallery must stay open without navigating,
        // and no flag is written.
        Thread.sleep(500) // the refused connection fails at once
        idle()
        assertTrue(activity.page is NotificationsFragment)
        assertNull(payed())
    }
}
