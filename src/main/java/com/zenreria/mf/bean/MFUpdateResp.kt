/*
 * Serializable server response for an update check, with every field optional, defaulting to null.
 */
package com.zenreria.mf.bean

import kotlinx.serialization.Serializable

@Serializable
data class MFUpdateResp(
    val ret: Int? = null,
    val msg: String? = null,
    val data: MFUpdateData? = null,
)
