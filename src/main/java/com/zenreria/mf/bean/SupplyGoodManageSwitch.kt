/*
 * Holds a serializable status code for a switch, where 1 means opened and 2 means closed. The
 * companion turns a Boolean into that code and wraps it, with the account's app key and a
 * timestamp, into a signed request body.
 */
package com.zenreria.mf.bean

import kotlinx.datetime.Clock
import kotlinx.serialization.Serializable

@Serializable
data class SupplyGoodManageSwitch(val status: Int? = null) {

    /**
     * A null status, or any value other than 1 or 2, makes both isClosed and isOpened false.
     */
    val isClosed: Boolean
        get() = status != null && status == STATUS_SWITCH_CLOSE

    val isOpened: Boolean
        get() = status?.let { it == STATUS_SWITCH_OPENED } ?: false

    companion object {

        const val STATUS_SWITCH_OPENED = 1
        const val STATUS_SWITCH_CLOSE = 2

        fun getStatus(opened: Boolean): Int {
            return if (opened) STATUS_SWITCH_OPENED else STATUS_SWITCH_CLOSE
        }

        fun getRequestBody(mfAccount: MFAccount, open: Boolean): String {
            val data = SupplyGoodManageSwitch(status = getStatus(open))
            val param = MFBaseRequestParam(
                mfAccount.appKey,
                data = data,
                timestamp = Clock.System.now().toEpochMilliseconds() / 1000
            )
            return param.createRequestBodyWithSign(param, serializer(), mfAccount.appSecret ?: "")
        }
    }
}
