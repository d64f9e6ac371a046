/*
 * Reads and writes strings in one private preferences file; getString gives null for a key never
 * written, and putString saves in the background via apply.
 */
package com.gallabex.zitie

import android.content.Context

/**
 * 支付状态，保存在应用的 SharedPreferences 中
 */
object SharePayed {
    private const val NAME = "zitie"

    fun getString(key: String, context: Context): String? =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null)

    fun putString(key: String, value: String, context: Context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
