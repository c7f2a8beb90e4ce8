/*
 * Holds one update record for kotlinx.serialization; each field is a nullable string defaulting to
 * null, so absent keys decode as null.
 */
package com.zenreria.mf.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only createTime is renamed, read from the create_time key; size stays text, so callers parse it
 * themselves.
 */
@Serializable
data class MFUpdateData(
    val id: String? = null,
    val type: String? = null,
    val version: String? = null,
    val md5: String? = null,
    val size: String? = null,
    val url: String? = null,
    @SerialName("create_time")
    val createTime: String? = null,
    val remark: String? = null,
    val ver: String? = null,
)
