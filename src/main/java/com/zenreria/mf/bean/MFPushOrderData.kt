package com.zenreria.mf.bean

import kotlinx.datetime.Clock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MFPushOrderData(@SerialName("vender_id") var venderId: Int? = null, var count: Int? = null) {
    companion object {
        /**
         * channelId is sent as vender_id; timestamp is whole seconds, truncated from epoch
         * milliseconds by integer division.
         */
        fun getRequestBody(mfAccount: MFAccount, channelId: Int, count: Int) =
            MFBaseRequestParam(mfAccount.appKey, data = MFPushOrderData(channelId, count), timestamp = Clock.System.now().toEpochMilliseconds() / 1000).let {
                it.createRequestBodyWithSign(it, serializer(), mfAccount.appSecret ?: "") }
    }
}
