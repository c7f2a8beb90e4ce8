/*
 * Backs a settings screen with order settings and an account, both seeded lazily from SettingUtils
 * with defaults when nothing is saved. Setting changes and resets are published first and then
 * persisted. The suspend functions query or change the order switch through MFRequest, and only a
 * usable response reaches updateMFOrderStatus.
 */
package com.zenreria.mf.ui

import androidx.lifecycle.ViewModel
import com.zenreria.mf.bean.MFAccount
import com.zenreria.mf.bean.OrderSettings
import com.zenreria.mf.service.MFRequest
import com.zenreria.mf.utils.SettingUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class SettingViewModel: ViewModel() {

    /**
     * Loaded once on first access; later changes come only from the update and reset methods.
     */
    private val _mfOrderSettings: MutableStateFlow<OrderSettings> by lazy {
        val settings = SettingUtils.loadOrderSettings()
        MutableStateFlow(settings ?: OrderSettings())
    }

    val mfOrderSettings: StateFlow<OrderSettings> by lazy {
        _mfOrderSettings
    }

    private val _mfAccount: MutableStateFlow<MFAccount> by lazy {
        val account = SettingUtils.loadAccount()
        MutableStateFlow(account ?: MFAccount())
    }

    val mfAccount: StateFlow<MFAccount> by lazy {
        _mfAccount
    }

    /**
     * 更新配置
     */
    fun updateOrderSettings(newSettings: OrderSettings) {
        _mfOrderSettings.value = newSettings
        SettingUtils.saveOrderSettings(newSettings)
    }

    /**
     * 重置配置
     */
    fun resetOrderSettings() {
        val orderSettings = OrderSettings()
        _mfOrderSettings.value = orderSettings
        SettingUtils.saveOrderSettings(orderSettings)
    }

    /**
     * A null response leaves the account untouched, so a failed query keeps the last known switch
     * state.
     */
    suspend fun requestOrderStatus() {
        val orderOpen = MFRequest.getSupplyGoodManageSwitch(mfAccount.value)
        if (orderOpen != null) {
            updateMFOrderStatus(orderOpen)
        }
    }

    suspend fun requestChangeOrderStatus(open: Boolean) {
        val editResult = MFRequest.editSupplyGoodManageSwitch(_mfAccount.value, open)
        // The local state follows the requested value only when the server reports success; null
        // or failure changes nothing.
        if (editResult?.isSuccess == true) {
            updateMFOrderStatus(open)
        }
    }

    /**
     * Publishes a copy of the current account with the new orderOpen, then saves that account.
     */
    private fun updateMFOrderStatus(isOpen: Boolean) {
        // Copying rather than mutating makes the flow emit, and saving right after keeps storage
        // in step with the published value.
        _mfAccount.value = _mfAccount.value.copy(orderOpen = isOpen)
        SettingUtils.saveAccount(mfAccount.value)
    }
}
