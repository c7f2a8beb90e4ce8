/*
 * Describes one order report (order id, response info, status) and turns it into a signed request
 * body, adding the account's app key and a timestamp in seconds before signing with the account
 * secret.
 */
package com.zenreria.mf.bean

import kotlinx.datetime.Clock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so decoding succeeds when a key is absent.
 */
@Serializable
data class MFReportOrderData(
    @SerialName("user_order_id")
    val userOrderId: String? = null,
    @SerialName("rsp_info")
    val rspInfo: String? = null,
    val status: Int? = null,
) {
    companion object {
        fun getRequestBody(
            mfAccount: MFAccount,
            orderData: MFReportOrderData,
        ): String {
            // timestamp is sent in seconds
            val param = MFBaseRequestParam(
                appKey = mfAccount.appKey,
                timestamp = Clock.System.now().toEpochMilliseconds() / 1000,
                data = orderData
            )
            // Here serializer() is this class's generated serializer, so the data is encoded under
            // the SerialName keys above.
            return param.createRequestBodyWithSign(param, serializer(), mfAccount.appSecret ?: "")
        }
    }
}
