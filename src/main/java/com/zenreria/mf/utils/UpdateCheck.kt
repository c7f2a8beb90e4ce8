/*
 * Appends a fixed upgrade path to the configured base URL, adding no slash between them.
 */
package com.zenreria.mf.utils

import com.zenreria.mf.config.MFConfig

object UpdateCheck {

    fun getUpdateUrl(): String{
        val baseUrl = MFConfig.getUpdateUrl()
        val additionalPath = "api/yqb/upgrade?id=26"
        return "$baseUrl$additionalPath"
    }

}
