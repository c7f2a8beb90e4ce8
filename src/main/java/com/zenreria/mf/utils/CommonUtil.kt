/*
 * Shared helpers: the platform type, resolved once on first use; a proxy lookup that returns null
 * on every platform; local-time formatting of epoch seconds; and a size-capped list append.
 */
package com.zenreria.mf.utils

import com.zenreria.mf.PlatformType
import com.zenreria.mf.getPlatform
import java.net.Proxy
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format.byUnicodePattern
import kotlinx.datetime.toLocalDateTime

object CommonUtil {
    private const val SIMPLE_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    val platformType: PlatformType by lazy { getPlatform().type }

    fun getProxyConfig(): Proxy? {
        return when (platformType) {
            PlatformType.Android -> {
                null
            }

            PlatformType.PC -> {
                null
            }

            PlatformType.IOS -> {
                null
            }

            PlatformType.WEB -> null
        }
    }

    fun formatTimestamp(timestamp: Long): String {
        // The input is in seconds, not milliseconds. For example, 0 gives 1970-01-01 00:00:00 in
        // UTC, shifted by the device's zone offset.
        val instant = Instant.fromEpochSeconds(timestamp)
        val localDateTime: LocalDateTime = instant.toLocalDateTime(TimeZone.currentSystemDefault())
        return LocalDateTime.Format { byUnicodePattern(SIMPLE_DATE_TIME_FORMAT) }.format(localDateTime)
    }


}

// 扩展函数实现FIFO队列（首尾添加/删除）
fun <T> MutableList<T>.addWithLimit(item: T, maxSize: Int) {
    add(item)
    // At most one head element is removed per call. With maxSize 3, adding d to [a,b,c] gives
    // [b,c,d].
    if (size > maxSize) {
        removeAt(0)
    }
}
