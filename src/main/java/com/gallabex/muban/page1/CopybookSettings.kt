/*
 * Holds the copybook's layout settings in PDF points. gridSize is derived from gridsPerRow and the
 * page width, so it must be recomputed through updateGridSize whenever gridsPerRow changes.
 */
package com.gallabex.muban.page1

import android.graphics.Color

/** 网格类型，顺序与页面上的按钮一致 */
enum class GridType { STANDARD, FIELD, RICE }

/** 练习模式：字帖（填满格子）或描红（一字一行） */
enum class PracticeMode { ARTICLE, TRACING }

/**
 * 描红模板设置；尺寸以 PDF 点为单位（A4 = 595 x 842）
 */
class CopybookSettings {
    var fontSize = 48f
    var gridsPerRow = 8
    var gridType = GridType.STANDARD
    var practiceMode = PracticeMode.ARTICLE

    val a4Width = 595f
    val a4Height = 842f
    val pageMargin = 40f
    val gridColor = Color.RED
    val textColor = Color.BLACK
    // 虚影格子的透明度
    val transparencyLevel = 0.3f

    // 一行 gridsPerRow 个格子正好占满左右页边距之间的宽度
    var gridSize = 0f
        private set

    init {
        updateGridSize()
    }

    fun updateGridSize() {
        // With the defaults: (595 − 2 × 40) / 8 = 64.375 points per cell.
        gridSize = (a4Width - 2 * pageMargin) / gridsPerRow
    }
}
