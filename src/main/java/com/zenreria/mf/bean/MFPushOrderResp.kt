/*
 * Holds an order payload decoded with kotlinx.serialization, mapping snake_case JSON keys onto
 * camelCase properties. Every property is nullable and defaults to null, so a missing key decodes
 * to null instead of failing.
 */
package com.zenreria.mf.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MFPushOrderResp(
    @SerialName("user_order_id")
    val userOrderId: String? = null,
    @SerialName("vender_id")
    val venderId: Int? = null,
    @SerialName("target")
    val target: String? = null,
    val datas: MFPushOrderDatas? = null,
    @SerialName("goods_id")
    val goodsId: Int? = null,
    @SerialName("goods_name")
    val goodsName: String? = null,
    @SerialName("outer_goods_code")
    val outerGoodsCode: String? = null,
    @SerialName("timestamp")
    val timestamp: Long? = null,
    @SerialName("official_payment")
    val officialPayment: String? = null,
    @SerialName("user_payment")
    val userPayment: String? = null,
    @SerialName("user_quote_payment")
    val userQuotePayment: String? = null,
    @SerialName("user_quote_type")
    val userQuoteType: Int? = null
)
