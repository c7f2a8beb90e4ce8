/*
 * Generic serializable response wrapper holding a status code, an optional payload, a message and
 * two time values.
 */
package com.zenreria.mf.bean

import kotlinx.serialization.Serializable

@Serializable
data class MFBaseResp<T>(
    val code: Int? = null,
    val data: T? = null,
    val message: String? = null,
    val stime: Double? = null,
    val etime: Double? = null
) {
    /**
     * True only when code equals 0, so a missing or null code counts as failure.
     */
    val isSuccess: Boolean
        get() = code == 0
}
