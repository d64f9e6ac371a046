/*
 * Drives the generator page through its real views: each test starts on the generator tab, types
 * text, moves sliders and taps buttons. It then checks the page bitmaps in imagesContainer pixel
 * by pixel, or reads the exported PDF back with PDFBox, assuming one pixel per point.
 */
package com.gallabex.zitie

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.slider.Slider
import java.io.File
import java.util.concurrent.TimeUnit
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CopybookGeneratorTest {
    private lateinit var activity: MainActivity

    private fun <T : View> view(id: Int): T = activity.findViewById(id)!!

    @Before
    fun openGenerator() {
        activity = launch()
        activity.open(R.id.navigation_generator)
    }

    private fun generate(text: String): List<Bitmap> {
        view<EditText>(R.id.textInputEditText).setText(text)
        view<Button>(R.id.generateButton).performClick()
        // Generation runs in the background; the progress bar turning GONE marks the pages as
        // ready.
        idleUntil { view<View>(R.id.progressBar).visibility == View.GONE }
        val pages = view<LinearLayout>(R.id.imagesContainer)
        return (0 until pages.childCount).map { ((pages.getChildAt(it) as ImageView).drawable as BitmapDrawable).bitmap }
    }

    /** The darkest red channel inside a cell: about 0 under a solid glyph, 179 under a faint one, 255 where empty. */
    private fun Bitmap.ink(row: Int, col: Int, cell: Float = 515f / 8): Int {
        // The scan keeps 3 pixels off each cell edge to miss the border: row 1, col 2 at 8 per row
        // gives x0 = 168 + 3 = 171, y0 = 104 + 3 = 107, and 58 pixels each way.
        val x0 = (40 + col * cell).toInt() + 3
        val y0 = (40 + row * cell).toInt() + 3
        // Red guide lines keep the red channel near 255, so a low minimum means dark ink.
        return (x0 until x0 + cell.toInt() - 6).minOf { x -> (y0 until y0 + cell.toInt() - 6).minOf { y -> Color.red(getPixel(x, y)) } }
    }

    private fun Bitmap.redNear(points: List<Pair<Int, Int>>) =
        points.any { (x, y) -> (x - 1..x + 1).any { Color.green(getPixel(it, y)) < 100 && Color.red(getPixel(it, y)) > 200 } }

    @Test
    fun textSlidersAndChoicesUpdateTheControls() {
        val generate = view<Button>(R.id.generateButton)
        val export = view<Button>(R.id.exportButton)
        // Both buttons follow whether the text is empty, checked in both directions.
        assertFalse(generate.isEnabled || export.isEnabled)
        view<EditText>(R.id.textInputEditText).setText("永")
        assertTrue(generate.isEnabled && export.isEnabled)
        view<EditText>(R.id.textInputEditText).setText("")
        assertFalse(generate.isEnabled || export.isEnabled)

        assertEquals("48", view<TextView>(R.id.fontSizeValueText).text)
        view<Slider>(R.id.fontSizeSlider).value = 60f
        assertEquals("60", view<TextView>(R.id.fontSizeValueText).text)
        view<Slider>(R.id.gridsPerRowSlider).value = 5f
        assertEquals("5", view<TextView>(R.id.gridsPerRowValueText).text)

        view<Button>(R.id.fieldGridBtn).performClick()
        assertEquals(listOf(false, true, false), listOf(R.id.standardGridBtn, R.id.fieldGridBtn, R.id.riceGridBtn).map { view<Button>(it).isSelected })
        view<Button>(R.id.tracingModeBtn).performClick()
        assertEquals(listOf(false, true), listOf(R.id.articleModeBtn, R.id.tracingModeBtn).map { view<Button>(it).isSelected })
    }

    @Test
    fun articleModeFillsRowsAndSpillsOntoANewPage() {
        view<Slider>(R.id.gridsPerRowSlider).value = 4f // cells of 515 / 4 points: 5 rows of 4 a page
        // 762 usable points / 128.75 gives 5 rows, or 20 cells a page, so character 21 opens page
        // two.
        val pages = generate("永".repeat(21))
        assertEquals(2, pages.size)
        for ((row, col) in listOf(0 to 0, 0 to 3, 4 to 0, 4 to 3)) assertTrue(pages[0].ink(row, col, 515f / 4) < 60)
        assertTrue(pages[1].ink(0, 0, 515f / 4) < 60)
        assertTrue(pages[1].ink(0, 1, 515f / 4) > 250)
    }

    @Test
    fun tracingModePutsOneCharacterOnEachRowSolidThenFaint() {
        view<Button>(R.id.tracingModeBtn).performClick()
        val page = generate("永一").single()
        // Each character takes its own row, solid in column 0 and faint out to column 7; row 2
        // stays empty, so nothing fills the rest of the page.
        assertTrue(page.ink(0, 0) < 60)
        assertTrue(page.ink(0, 7) in 150..220)
        assertTrue(page.ink(1, 0) < 60)
        assertTrue(page.ink(2, 0) > 250)
    }

    @Test
    fun eachGridTypeDrawsItsGuideLines() {
        // x = 72 is the middle of the first cell (40 + 64.375 / 2); y from 42 to 62 stays above
        // the centre, where the diagonals cross.
        val centreLine = (42..62).map { 72 to it }
        // The first cell's diagonal, kept clear of its corner and of the centre lines.
        val diagonal = (8..24).map { 40 + it to 40 + it }
        // Standard expects only the cross, field expects the cross and the diagonals, and rice
        // expects only the diagonals.
        for ((button, cross, diagonals) in listOf(Triple(R.id.standardGridBtn, true, false), Triple(R.id.fieldGridBtn, true, true), Triple(R.id.riceGridBtn, false, true))) {
            view<Button>(button).performClick()
            val page = generate(" ").single()
            assertEquals(cross, page.redNear(centreLine))
            assertEquals(diagonals, page.redNear(diagonal))
        }
    }

    @Test
    fun exportWritesTheGeneratedPagesAsAnA4PdfAndPrintExportsToo() {
        view<EditText>(R.id.textInputEditText).setText("永")
        view<Button>(R.id.exportButton).performClick()
        assertEquals("请先生成字帖", ShadowToast.getTextOfLatestToast())

        // At 8 per row, 11 rows of 64.375 fit in 762 points, giving 88 a page, so 89 characters
        // need two pages.
        generate("永".repeat(89))
        val file = File(activity.getExternalFilesDir(null), "practice_sheet.pdf")
        view<Button>(R.id.exportButton).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "已保存到: ${file.path}" }
        Loader.loadPDF(file).use { pdf ->
            assertEquals(2, pdf.numberOfPages)
            assertEquals(595f, pdf.getPage(1).mediaBox.width)
            assertEquals(842f, pdf.getPage(1).mediaBox.height)
        }

        // Deleting the file first means the length check only passes if printing wrote the file
        // again.
        file.delete()
        view<Button>(R.id.printButton).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "PDF 文件已生成，请使用其他应用打印" }
        assertTrue(file.length() > 0)
    }

    @Test
    fun generatingTwiceQuicklyKeepsOnePageSetAndLeavingMidwayDoesNotCrash() {
        view<EditText>(R.id.textInputEditText).setText("永")
        // The first run is still going when a second one starts; the pages must not double.
        view<Button>(R.id.generateButton).performClick()
        assertEquals(1, generate("永").size)

        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        view<EditText>(R.id.textInputEditText).setText("永".repeat(89))
        view<Button>(R.id.generateButton).performClick()
        activity.open(R.id.navigation_home)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the generator's exit animation
        // About 1.5 seconds of real time for the abandoned run to finish.
        repeat(60) { Thread.sleep(25); idle() }
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(listOf<Throwable>(), crashes)
    }
}
