// Stand-in for android.graphics.pdf.PdfDocument, whose natives Robolectric lacks (a Robolectric shadow, test only):
// each page draws on a page-sized Bitmap; writeTo hands the pages to PDFBox, one PDF page each.
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<Pair<PdfDocument.PageInfo, Bitmap>>()
    private var current: PdfDocument.Page? = null
    private var currentBitmap: Bitmap? = null
    private var closed = false

    private fun checkOpen() {
        check(!closed) { "document is closed!" }
    }

    @Implementation
    protected fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        checkOpen()
        check(current == null) { "Current page not finished!" }
        val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap).apply { density = Bitmap.DENSITY_NONE } // like the real PdfCanvas: no bitmap scaling
        val page = ReflectionHelpers.callConstructor(PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, canvas), ClassParameter.from(PdfDocument.PageInfo::class.java, info))
        current = page
        currentBitmap = bitmap
        return page
    }

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        checkOpen()
        check(page === current) { "invalid page" }
        pages += page.info to currentBitmap!!
        ReflectionHelpers.callInstanceMethod<Any>(page, "finish") // releases the canvas, page.canvas becomes null
        current = null
        currentBitmap = null
    }

    @Implementation
    protected fun writeTo(out: OutputStream) {
        checkOpen()
        check(current == null) { "Current page not finished!" }
        PDDocument().use { pdf ->
            for ((info, bitmap) in pages) {
                val w = info.pageWidth
                val h = info.pageHeight
                val argb = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
                val image = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB).apply { setRGB(0, 0, w, h, argb, 0, w) }
                val page = PDPage(PDRectangle(w.toFloat(), h.toFloat()))
                pdf.addPage(page)
                PDPageContentStream(pdf, page).use {
                    // Each page goes out as one lossless picture of its bitmap at one pixel per
                    // point, whereas the real PdfDocument writes the drawing as vector PDF
                    // content; text and lines in this file are pixels.
                    it.drawImage(LosslessFactory.createFromImage(pdf, image), 0f, 0f, w.toFloat(), h.toFloat())
                }
            }
            pdf.save(out) // PDFBox 3 leaves `out` open, like the real writeTo
        }
    }

    @Implementation
    protected fun close() {
        check(current == null) { "Current page not finished!" }
        closed = true
        pages.clear()
    }
}
