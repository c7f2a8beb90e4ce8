/*
 * Opens web addresses in the system browser using a stored application context. setContext must
 * run before openUrl; otherwise openUrl silently does nothing.
 */
package com.zenreria.mf.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object Browser {

    private var appContext: Context? = null

    /**
     * 初始化 Context
     * @param context 应用上下文
     */
    fun setContext(context: Context) {
        this.appContext = context.applicationContext
    }

    /**
     * 打开指定 URL（使用系统浏览器）
     * @param url 要打开的网址
     */
    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // Starting an activity from the application context, which is not an activity,
            // requires a new task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        appContext?.startActivity(intent)
    }
}
