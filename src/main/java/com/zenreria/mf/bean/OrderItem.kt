/*
 * Wraps a pushed order response with a mutable report status; null status means not yet reported,
 * and both factory methods start items that way.
 */
package com.zenreria.mf.bean

data class OrderItem(
    val orderData: MFPushOrderResp,
    var status: MFOrderStatus? = null,
) {
    // 是否上报过
    val isReported: Boolean get() = status != MFOrderStatus.ERROR && status != null

    // 获取上报状态提示
    val statusTip: String get() = when (status) {
        // The when has no else branch, so adding a status value requires a new branch here.
        null -> "未上报"
        MFOrderStatus.REPORT_ING -> "上报中"
        MFOrderStatus.FAIL -> "已失败"
        MFOrderStatus.ERROR -> "异常"
        MFOrderStatus.SUCCESS -> "已成功"
    }

    companion object {
        fun toOrderItem(orderData: MFPushOrderResp): OrderItem {
            return OrderItem(orderData)
        }

        /**
         * Maps one-to-one, so an empty input gives an empty list.
         */
        fun transOrderItemList(orderList: List<MFPushOrderResp>): List<OrderItem> {
            return orderList.map {
                OrderItem(it)
            }
        }
    }
}
