/*
 * Mutable record of one order's outcome, holding its times, phone, amount, province, operator and
 * an MFOrderStatus, with every field nullable and unset by default.
 */
package com.zenreria.mf.bean

data class MFOrderReport(
    var startTime: Long? = null,
    var endTime: Long? = null,
    var phone: String? = null,
    var orderId: String? = null,
    var orderStatus: MFOrderStatus? = null,
    var msg: String? = null,
    var amount: String? = null,
    var province: String? = null,
    var operator: String? = null // 运营商
)
