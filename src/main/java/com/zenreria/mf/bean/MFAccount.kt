/*
 * Holds account, password, app key, app secret and an order-open flag as a kotlinx-serializable
 * value.
 */
package com.zenreria.mf.bean

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so each may be omitted when decoding.
 */
@Serializable
data class MFAccount (
    var account: String?=null,
    var pwd: String?=null,
    var appKey: String?=null,
    var appSecret: String?=null,
    var orderOpen: Boolean?=null
)
