/*
 * Serializable record of three optional strings; operator_id and prov_code map to camelCase
 * properties.
 */
package com.zenreria.mf.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so decoding accepts input missing any key.
 */
@Serializable
data class MFPushOrderDatas(
    val amount: String? = null,
    @SerialName("operator_id") val operatorId: String? = null,
    @SerialName("prov_code") val provCode: String? = null,
)
