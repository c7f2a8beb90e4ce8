package com.zenreria.mf.bean

/**
 * 订单状态
 */

enum class MFOrderStatus(val status: Int) {
    /**
     * Use status, not ordinal: FAIL has ordinal 0 but status 8.
     */
    FAIL(8), //失败
    SUCCESS(9), //成功
    ERROR(10), //充值异常
    REPORT_ING(11) //上报中
}
