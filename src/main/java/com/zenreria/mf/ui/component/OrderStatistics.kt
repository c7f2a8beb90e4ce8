/*
 * Groups order counts, success and failure amounts, an error tip and log lines into one immutable
 * value whose fields all default to zero or empty.
 */
package com.zenreria.mf.ui.component

data class OrderStatistics(
    val totalOrders: Int = 0,
    val successOrders: Int = 0,
    val failedOrders: Int = 0,
    val errorOrders: Int = 0,
    val unreportedOrders: Int = 0,
    val successAmount: Int = 0,
    val failedAmount: Int = 0,
    val errorTip: String = "",
    val orderLogs: List<String> = emptyList()
)
