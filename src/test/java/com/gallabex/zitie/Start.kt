package com.gallabex.zitie

import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.PaymentCheckServer

/**
 * Starts the app the way its users do: MainActivity launched under Robolectric (the app's host here), with the
 * payment-check stand-in of stubs/ running. Prints the page it shows and the bottom bar's words. Not a test.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        PaymentCheckServer().use {
            val activity = launch()
            val menu = activity.bottomBar.menu
            println("Showing: " + menu.findItem(activity.bottomBar.selectedItemId).title + " (" + activity.page.javaClass.simpleName + ")")
            println("Bottom bar: " + (0 until menu.size()).joinToString(" | ") { menu.getItem(it).title })
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", "18765")
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1) // Robolectric's main thread would keep the JVM up
        }
    }
}
