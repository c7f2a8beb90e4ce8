/*
 * Saves the account and the order settings as serialized values in one key-value store, each under
 * its own fixed key. Loaders return null when nothing is stored or decoding fails.
 */
package com.zenreria.mf.utils

import com.zenreria.mf.bean.MFAccount
import com.zenreria.mf.bean.OrderSettings
import com.russhwolf.settings.Settings
import com.russhwolf.settings.serialization.decodeValueOrNull
import com.russhwolf.settings.serialization.encodeValue

object SettingUtils {
    private val settings = Settings()
    private const val KEY_ORDER_SETTINGS = "order_settings"
    private const val KEY_MF_ACCOUNT = "mf_account"


    fun loadAccount(): MFAccount? {
        return settings.decodeValueOrNull<MFAccount>(key = KEY_MF_ACCOUNT)
    }

   fun saveAccount(account: MFAccount) {
       // Overwrites any account previously saved under this key.
       settings.encodeValue<MFAccount>(key = KEY_MF_ACCOUNT, value = account)
    }

    fun saveOrderSettings(orderSettings: OrderSettings) {
        settings.encodeValue<OrderSettings>(key = KEY_ORDER_SETTINGS, value = orderSettings)
    }

    fun loadOrderSettings(): OrderSettings? {
        return settings.decodeValueOrNull<OrderSettings>(key = KEY_ORDER_SETTINGS)
    }
}
