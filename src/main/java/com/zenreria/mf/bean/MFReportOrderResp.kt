/*
 * Models an order report response for kotlinx.serialization; @SerialName maps the snake_case keys,
 * and every field defaults to null, so a missing key still decodes.
 */
package com.zenreria.mf.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MFReportOrderResp(
    val status: Int? = null,
    @SerialName("rsp_info")
    val rspInfo: String? = null,
    @SerialName("rsp_time")
    val rspTime: Long? = null,
    @SerialName("user_order_id")
    val userOrderId: Long? = null,
    @SerialName("status_name")
    val statusName: String? = null,
    val username: String? = null,
    @SerialName("create_time")
    val createTime: Long? = null,
)
