/*
 * Turns typed text into page-sized practice sheet images and saves them as a PDF. Slider and
 * button listeners write into one shared CopybookSettings object. The generate button then runs a
 * background loop that asks createPageBitmap for one page at a time. Each page reports the index
 * of the first character it did not draw, and is stored as PNG bytes. On the main thread the new
 * page list replaces generatedImageBytes and each page is shown as an ImageView. Export and print
 * both read that list, so nothing can be written until a sheet has been generated.
 */
package com.gallabex.muban.page1

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.gallabex.zitie.databinding.FragmentCopybookGeneratorBinding

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 描红模板生成页面
 * 提供文字输入、参数设置、A4格式导出和打印功能
 */
class CopybookGeneratorFragment : Fragment() {

    /**
     * Assigned in onCreateView, so any access before the view is created throws.
     */
    private lateinit var binding: FragmentCopybookGeneratorBinding

    // 状态管理
    private var isProcessing = false
    /**
     * Listeners change these settings on the main thread, while the drawing code reads them on an
     * IO thread during generation.
     */
    private val settings = CopybookSettings()

    // 生成的页面图片（PNG字节）
    private var generatedImageBytes = listOf<ByteArray>()

    companion object {
        fun newInstance(): CopybookGeneratorFragment {
            return CopybookGeneratorFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = FragmentCopybookGeneratorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The slider values are set before setupListeners attaches the change listeners, so these
        // first assignments trigger no listener and the labels are filled by updateValueDisplays
        // instead.
        setupUI()
        setupListeners()
    }

    /**
     * 初始化UI组件
     */
    private fun setupUI() {
        // 初始化滑块值
        binding.fontSizeSlider.value = settings.fontSize
        // The slider holds a Float, while gridsPerRow is an Int.
        binding.gridsPerRowSlider.value = settings.gridsPerRow.toFloat()

        // 更新显示值
        updateValueDisplays()
    }

    /**
     * 设置事件监听器
     */
    private fun setupListeners() {
        // 文字输入监听
        binding.textInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 更新按钮状态
                binding.generateButton.isEnabled = !s.isNullOrEmpty()
                // Both buttons follow only whether the text is empty; exportToPdf still refuses to
                // run until pages exist.
                binding.exportButton.isEnabled = !s.isNullOrEmpty()
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // 字体大小滑块
        binding.fontSizeSlider.addOnChangeListener { _, value, _ ->
            settings.fontSize = value
            binding.fontSizeValueText.text = value.toInt().toString()
        }

        // 每行格数滑块
        binding.gridsPerRowSlider.addOnChangeListener { _, value, _ ->
            settings.gridsPerRow = value.toInt()
            binding.gridsPerRowValueText.text = value.toInt().toString()
            // Runs after gridsPerRow is stored, so updateGridSize sees the new count.
            settings.updateGridSize()
        }

        // 网格类型选择按钮
        listOf(binding.standardGridBtn, binding.fieldGridBtn, binding.riceGridBtn)
            .forEachIndexed { index, button ->
                button.setOnClickListener {
                    // The button's position in the list picks the enum constant, so this list must
                    // keep the same order as GridType's declared constants.
                    settings.gridType = GridType.values()[index]
                    // Updates all three buttons, so only the button matching the stored type shows
                    // as selected.
                    updateGridSelection()
                }
            }

        // 练习模式选择按钮
        binding.articleModeBtn.setOnClickListener {
            settings.practiceMode = PracticeMode.ARTICLE
            // Changing the mode affects only the next generation; pages that were already built
            // are not redrawn.
            updatePracticeModeSelection()
        }
        binding.tracingModeBtn.setOnClickListener {
            settings.practiceMode = PracticeMode.TRACING
            updatePracticeModeSelection()
        }

        // 生成按钮
        binding.generateButton.setOnClickListener {
            generatePracticeSheet()
        }

        // 导出按钮
        binding.exportButton.setOnClickListener {
            exportToPdf()
        }

        // 打印按钮
        binding.printButton.setOnClickListener {
            printPdf()
        }

    }

    /**
     * 更新数值显示
     */
    private fun updateValueDisplays() {
        // The fractional part of fontSize is dropped for display, so 36.7 shows as 36.
        binding.fontSizeValueText.text = settings.fontSize.toInt().toString()
        binding.gridsPerRowValueText.text = settings.gridsPerRow.toString()
    }

    /**
     * 更新网格类型选择状态
     */
    private fun updateGridSelection() {
        binding.standardGridBtn.isSelected = settings.gridType == GridType.STANDARD
        binding.fieldGridBtn.isSelected = settings.gridType == GridType.FIELD
        binding.riceGridBtn.isSelected = settings.gridType == GridType.RICE
    }

    /**
     * 更新练习模式选择状态
     */
    private fun updatePracticeModeSelection() {
        binding.articleModeBtn.isSelected = settings.practiceMode == PracticeMode.ARTICLE
        binding.tracingModeBtn.isSelected = settings.practiceMode == PracticeMode.TRACING
    }


    /**
     * 生成描红模板
     */
    private fun generatePracticeSheet() {
        val text = binding.textInputEditText.text?.toString() ?: ""
        // An empty text makes no pages and leaves the previous pages in place.
        if (text.isEmpty()) return

        isProcessing = true
        binding.progressBar.visibility = View.VISIBLE

        // Launched in the view's lifecycle scope, so the work is cancelled if the view is
        // destroyed; the drawing runs off the main thread.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Each press builds its own list, which replaces the earlier pages when done.
            val pages = mutableListOf<ByteArray>()

            // 智能分页生成
            val characters = text.toCharArray()
            var currentIndex = 0

            while (currentIndex < characters.size) {
                // nextIndex equals currentIndex only when not even one row fits between the
                // margins; that page is still kept, blank, before the loop below stops.
                val (pageBitmap, nextIndex) = createPageBitmap(characters, currentIndex)
                val outputStream = ByteArrayOutputStream()
                // PNG is lossless, so the quality value of 100 has no effect.
                pageBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                val imageBytes = outputStream.toByteArray()

                pages.add(imageBytes)
                // The bitmap's pixels are freed as soon as the bytes are copied, because every
                // page is a full-size ARGB bitmap.
                pageBitmap.recycle()

                // 一页放不下任何字符时停止，避免死循环
                if (nextIndex <= currentIndex) break
                currentIndex = nextIndex
            }

            // The view updates must run on the main thread, so the list swap and redraw happen
            // together there.
            withContext(Dispatchers.Main) {
                generatedImageBytes = pages
                displayGeneratedImages()
                isProcessing = false
                binding.progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * 创建单页图像，返回图像和下一个未绘制字符的位置
     */
    private fun createPageBitmap(characters: CharArray, startIndex: Int): Pair<Bitmap, Int> {
        val width = settings.a4Width.toInt()
        val height = settings.a4Height.toInt()

        // ARGB_8888 uses four bytes per pixel, which keeps the alpha needed for the faded cells.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // 设置背景
        canvas.drawColor(Color.WHITE)

        // 智能填充模式：从左到右、从上到下填充
        var currentX = settings.pageMargin
        var currentY = settings.pageMargin
        var charIndex = startIndex

        // A row is started only if a whole cell fits above the bottom margin. For example, with
        // height 1000, margin 50 and gridSize 100, rows start at y = 50 through 850, which gives
        // nine rows.
        while (currentY + settings.gridSize <= settings.a4Height - settings.pageMargin && charIndex < characters.size) {
            when (settings.practiceMode) {
                PracticeMode.TRACING -> {
                    // 描红模式：一个字一行，每行第一个格子是实字，后面都是虚影格子
                    val character = characters[charIndex].toString()

                    // 绘制一整行（第一个格子实字，其余虚影格子）
                    drawTracingRow(canvas, character, currentX, currentY)

                    // In tracing mode currentX never moves, so each character takes one full row.
                    currentY += settings.gridSize
                    charIndex++
                }

                PracticeMode.ARTICLE -> {
                    // 字帖模式：填满所有可用格子
                    val character = characters[charIndex].toString()
                    // Article mode draws every cell fully opaque, using the default transparency.
                    drawCharacterGrid(canvas, character, currentX, currentY)

                    charIndex++
                    currentX += settings.gridSize

                    // 如果当前行放不下，移到下一行
                    if (currentX + settings.gridSize > settings.a4Width - settings.pageMargin) {
                        // The row wraps when the next cell would cross the right margin. For
                        // example, with width 600, margin 50 and gridSize 100, cells start at x =
                        // 50, 150, 250, 350 and 450, giving five per row.
                        currentX = settings.pageMargin
                        currentY += settings.gridSize
                    }
                }
            }
        }

        // charIndex is the first character not drawn, so the caller starts the next page there.
        return Pair(bitmap, charIndex)
    }

    /**
     * 绘制描红行（一个字一行，每行第一个格子是实字，后面都是虚影格子）
     */
    private fun drawTracingRow(canvas: Canvas, character: String, startX: Float, y: Float) {
        // 绘制一行网格，其中第一个格子不透明，其余格子按虚影透明度绘制
        for (i in 0 until settings.gridsPerRow) {
            // Only the first cell is drawn solid. For example, with gridsPerRow 8 the row has one
            // solid character and seven faded copies.
            val transparency = if (i == 0) 1.0f else settings.transparencyLevel
            drawCharacterGrid(canvas, character, startX + i * settings.gridSize, y, transparency)
        }
    }

    /**
     * 绘制字符网格（支持虚影效果）
     */
    private fun drawCharacterGrid(canvas: Canvas, character: String, x: Float, y: Float, transparency: Float = 1.0f) {
        // 绘制网格背景
        val gridRect = RectF(x, y, x + settings.gridSize, y + settings.gridSize)

        // 绘制网格线
        val gridPaint = Paint().apply {
            color = settings.gridColor
            style = Paint.Style.STROKE
            strokeWidth = 1f
        }
        // Draws the solid one-pixel cell border; the dashed guide lines go on top of it.
        canvas.drawRect(gridRect, gridPaint)

        // 绘制网格内的辅助线
        drawGridLines(canvas, x, y)

        // 绘制字符（支持虚影透明度）
        val textPaint = Paint().apply {
            color = settings.textColor
            // alpha is set after color, so it overrides the color's own alpha. For example, a
            // transparency of 0.3 gives 76 (255 × 0.3 = 76.5, truncated).
            alpha = (255 * transparency).toInt()
            textSize = settings.fontSize
            typeface = getSelectedTypeface()
            isAntiAlias = true
        }

        val textBounds = Rect()
        // The text bounds measure the glyph's ink, not its advance width, and the centering below
        // uses them.
        textPaint.getTextBounds(character, 0, character.length, textBounds)

        val textX = x + (settings.gridSize - textBounds.width()) / 2
        // textY is the baseline. For example, with gridSize 100 and bounds of 60 × 70, the text is
        // drawn at x + 20 and y + 85.
        val textY = y + (settings.gridSize + textBounds.height()) / 2

        canvas.drawText(character, textX, textY, textPaint)
    }

    /**
     * 获取选中的字体
     */
    private fun getSelectedTypeface(): Typeface {
        // Always returns the default typeface, whatever has been chosen in the UI.
        return Typeface.DEFAULT
    }

    /**
     * 绘制网格辅助线
     */
    private fun drawGridLines(canvas: Canvas, x: Float, y: Float) {
        val linePaint = Paint().apply {
            color = settings.gridColor
            style = Paint.Style.STROKE
            strokeWidth = 1f
            // Dashes of five pixels on and five pixels off make the guide lines lighter than the
            // solid cell border.
            pathEffect = DashPathEffect(floatArrayOf(5f, 5f), 0f)
        }

        when (settings.gridType) {
            // A vertical and a horizontal line through the centre of the cell.
            GridType.STANDARD -> {
                // 田字格辅助线
                canvas.drawLine(x + settings.gridSize/2, y, x + settings.gridSize/2, y + settings.gridSize, linePaint)
                canvas.drawLine(x, y + settings.gridSize/2, x + settings.gridSize, y + settings.gridSize/2, linePaint)
            }
            // The same centre cross, plus both diagonals.
            GridType.FIELD -> {
                // 十字线加对角线辅助线
                canvas.drawLine(x + settings.gridSize/2, y, x + settings.gridSize/2, y + settings.gridSize, linePaint)
                canvas.drawLine(x, y + settings.gridSize/2, x + settings.gridSize, y + settings.gridSize/2, linePaint)
                canvas.drawLine(x, y, x + settings.gridSize, y + settings.gridSize, linePaint)
                canvas.drawLine(x + settings.gridSize, y, x, y + settings.gridSize, linePaint)
            }
            // Only the two diagonals, with no centre cross.
            GridType.RICE -> {
                // 对角线辅助线
                canvas.drawLine(x, y, x + settings.gridSize, y + settings.gridSize, linePaint)
                canvas.drawLine(x + settings.gridSize, y, x, y + settings.gridSize, linePaint)
            }
        }
    }

    /**
     * 显示生成的图片
     */
    private fun displayGeneratedImages() {
        // Clears the old views first, so generating again replaces the pages instead of adding
        // more.
        binding.imagesContainer.removeAllViews()

        for (imageBytes in generatedImageBytes) {
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            val imageView = ImageView(requireContext()).apply {
                setImageBitmap(bitmap)
                // With MATCH_PARENT width, adjustViewBounds lets the height follow the page's
                // aspect ratio.
                adjustViewBounds = true
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            binding.imagesContainer.addView(imageView)
        }
    }

    /**
     * 导出为PDF
     */
    private fun exportToPdf(savedMessage: String? = null) {
        // Also covers the print button, because printPdf only calls this method.
        if (generatedImageBytes.isEmpty()) {
            Toast.makeText(context, "请先生成字帖", Toast.LENGTH_SHORT).show()
            return
        }

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // A fixed file name in the app's external files directory, so each export
                // overwrites the previous file.
                val file = File(requireContext().getExternalFilesDir(null), "practice_sheet.pdf")

                // 使用Android的PDF API生成PDF
                val pdfDocument = PdfDocument()
                // The page size uses the same a4 dimensions as the bitmaps, and every page uses
                // the same page number, 1.
                val pageInfo = PdfDocument.PageInfo.Builder(settings.a4Width.toInt(), settings.a4Height.toInt(), 1).create()

                for (imageBytes in generatedImageBytes) {
                    val page = pdfDocument.startPage(pageInfo)
                    val canvas = page.canvas

                    // 将字节数组转换为Bitmap
                    val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                    // The bitmap is drawn at the origin without scaling, and its size matches the
                    // page.
                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                    bitmap.recycle()

                    pdfDocument.finishPage(page)
                }

                // use closes the stream even if writeTo throws; the document is closed only after
                // writing succeeds.
                FileOutputStream(file).use { pdfDocument.writeTo(it) }
                pdfDocument.close()

                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "已保存到: ${file.path}", Toast.LENGTH_LONG).show()
                    // Only printPdf passes a message, and it appears after the saved-path toast.
                    savedMessage?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Any failure while decoding, writing or opening the file ends here, and only
                    // the exception message is shown.
                    Toast.makeText(context, "导出失败: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 打印PDF
     */
    private fun printPdf() {
        // The message shows once the export has written the file.
        exportToPdf("PDF 文件已生成，请使用其他应用打印") // 先导出为PDF作为打印内容
    }

}
