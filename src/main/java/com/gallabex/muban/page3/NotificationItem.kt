package com.gallabex.muban.page3

/**
 * 字帖库中的一项：图片和标题
 */
data class NotificationItem(val imageRes: Int, val title: String)
