/*
 * Holds the mutable settings for an order run: the channel, an order count cap, the interval, an
 * unreported-order limit, success and failure stop thresholds, and two reporting flags. The
 * companion constants are the single source of defaults. Both the constructor and reset() read
 * them, so a new instance and a reset one end up equal.
 */
package com.zenreria.mf.bean

import com.zenreria.mf.config.OrderChannel
import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, any property missing from the input takes its constructor default.
 */
@Serializable
data class OrderSettings(
    var channelId: Int = SETTINGS_DEFAULT_CHANNEL_ID,
    var maxOrderCount: Int = SETTINGS_DEFAULT_MAX_ORDER_COUNT,
    var orderIntervalSeconds: Int = SETTINGS_DEFAULT_ORDER_INTERVAL_SECONDS,
    var orderUnReportCountLimit: Int = SETTINGS_DEFAULT_ORDER_UNREPORT_COUNT_LIMIT,
    var stopBySuccessCount: Int = SETTINGS_DEFAULT_STOP_BY_SUCCESS_COUNT,
    var stopBySuccessAmount: Int = SETTINGS_DEFAULT_STOP_BY_SUCCESS_AMOUNT,
    var stopByFailCount: Int = SETTINGS_DEFAULT_STOP_BY_FAIL_COUNT,
    var stopByFailAmount: Int = SETTINGS_DEFAULT_STOP_BY_FAIL_AMOUNT,
    var needConfirmReport: Boolean = SETTINGS_DEFAULT_NEED_CONFIRM_REPORT,
    var clearReported: Boolean = SETTINGS_DEFAULT_CLEAR_REPORTED
) {

    companion object {
        /**
         * This cannot be const because it is read at runtime from the OrderChannel entry's
         * property.
         */
        val SETTINGS_DEFAULT_CHANNEL_ID = OrderChannel.CHANNEL_1.channelId
        const val SETTINGS_DEFAULT_MAX_ORDER_COUNT = 1
        const val SETTINGS_DEFAULT_ORDER_INTERVAL_SECONDS = 0
        const val SETTINGS_DEFAULT_ORDER_UNREPORT_COUNT_LIMIT = 0
        const val SETTINGS_DEFAULT_STOP_BY_SUCCESS_COUNT = 0
        const val SETTINGS_DEFAULT_STOP_BY_SUCCESS_AMOUNT = 0
        const val SETTINGS_DEFAULT_STOP_BY_FAIL_COUNT = 0
        const val SETTINGS_DEFAULT_STOP_BY_FAIL_AMOUNT = 0
        const val SETTINGS_DEFAULT_NEED_CONFIRM_REPORT = true
        const val SETTINGS_DEFAULT_CLEAR_REPORTED = true
    }

    /**
     * Overwrites this instance in place, so every holder of the reference sees the defaults, field
     * for field as in a fresh OrderSettings().
     */
    fun reset() {
        channelId = SETTINGS_DEFAULT_CHANNEL_ID
        maxOrderCount = SETTINGS_DEFAULT_MAX_ORDER_COUNT
        orderIntervalSeconds = SETTINGS_DEFAULT_ORDER_INTERVAL_SECONDS
        orderUnReportCountLimit = SETTINGS_DEFAULT_ORDER_UNREPORT_COUNT_LIMIT
        stopBySuccessCount = SETTINGS_DEFAULT_STOP_BY_SUCCESS_COUNT
        stopBySuccessAmount = SETTINGS_DEFAULT_STOP_BY_SUCCESS_AMOUNT
        stopByFailCount = SETTINGS_DEFAULT_STOP_BY_FAIL_COUNT
        stopByFailAmount = SETTINGS_DEFAULT_STOP_BY_FAIL_AMOUNT
        needConfirmReport = SETTINGS_DEFAULT_NEED_CONFIRM_REPORT
        clearReported = SETTINGS_DEFAULT_CLEAR_REPORTED
    }
}
