/*
 * Holds the login form's account, loading, error and update state as flows, and runs login and the
 * update check. The account is seeded lazily from saved settings and is replaced by a copy on each
 * edit. login validates locally, then asks MFRequest for the order switch on a background
 * coroutine. A non-null answer is stored, saved and passed to the callback.
 */
package com.zenreria.mf.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.touchlab.kermit.Logger
import co.touchlab.kermit.loggerConfigInit
import co.touchlab.kermit.platformLogWriter
import com.zenreria.mf.bean.MFAccount
import com.zenreria.mf.bean.MFUpdateData
import com.zenreria.mf.config.EnvironmentConfig
import com.zenreria.mf.config.MFConfig
import com.zenreria.mf.service.MFRequest
import com.zenreria.mf.utils.SettingUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LoginViewModel : ViewModel() {
    private val log = Logger(loggerConfigInit(platformLogWriter()), LoginViewModel::class.simpleName!!)

    /**
     * Built on first access from the saved account, or from a default MFAccount when none loads.
     */
    private val _mfAccount: MutableStateFlow<MFAccount> by lazy {
        val account = SettingUtils.loadAccount()
        MutableStateFlow(account ?: MFAccount())
    }
    val mfAccount: StateFlow<MFAccount> by lazy {
        _mfAccount
    }

    private val _isLoading = MutableStateFlow(false)
    private val _loginError = MutableStateFlow("")
    private val _showUpdateInfo = MutableStateFlow(false)

    val isLoading: StateFlow<Boolean>
        get() = _isLoading
    val loginError: StateFlow<String>
        get() = _loginError
    val showUpdateInfo: StateFlow<Boolean>
        get() = _showUpdateInfo


    /**
     * The copy publishes a new value to collectors, and clearing the error hides a message about
     * the old input.
     */
    fun updateAppKey(newAppKey: String) {
        _mfAccount.value = _mfAccount.value.copy(appKey = newAppKey)
        _loginError.value = ""
    }

    fun updateAppSecret(newAppSecret: String) {
        _mfAccount.value = _mfAccount.value.copy(appSecret = newAppSecret)
        _loginError.value = ""
    }

    /**
     * 登录操作
     *
     */
    fun login(onLoginSuccess: (MFAccount) -> Unit) {
        val mfAppKey = mfAccount.value.appKey
        val mfAppSecret = mfAccount.value.appSecret

        // The key is checked first, so if both fields are empty only the key message shows, and no
        // coroutine starts.
        if (mfAppKey.isNullOrEmpty()) {
            _loginError.value = "appKey不能为空"
            return
        }
        if (mfAppSecret.isNullOrEmpty()) {
            _loginError.value = "appSecret不能为空"
            return
        }
        // On Dispatchers.Default the success callback runs off the main thread; both branches
        // reset the loading flag.
        viewModelScope.launch(Dispatchers.Default) {
            _isLoading.value = true
            val orderOpen = MFRequest.getSupplyGoodManageSwitch(mfAccount.value)
            // Only null counts as failure; a returned true or false both mean a successful login.
            if (orderOpen != null) {
                _isLoading.value = false
                _loginError.value = ""
                mfAccount.value.orderOpen = orderOpen
                SettingUtils.saveAccount(mfAccount.value)
                onLoginSuccess(mfAccount.value)
            } else {
                _isLoading.value = false
                _loginError.value = "登录失败"
            }
        }
    }

    /**
     * 检查更新
     */
    fun checkUpdate(onUpdate: (MFUpdateData) -> Unit) {
        viewModelScope.launch(Dispatchers.Default) {
            // 在这里开启一个协程作用域
            runCatching {
                // Any exception here, such as toInt on a non-numeric version part, is absorbed by
                // runCatching and ends the check silently.
                val updateResp = MFRequest.checkUpdateInfo()
                if (!updateResp?.data?.version.isNullOrEmpty()) {
                    // Versions are compared part by part as integers, so "1.3.0" is newer than
                    // "1.2.10"; a missing part counts as 0.
                    val localVersion = EnvironmentConfig.version.split(".").map { it.toInt() }
                    val remoteVersion = updateResp!!.data!!.version!!.split(".").map { it.toInt() }
                    val firstDifference = (0 until maxOf(localVersion.size, remoteVersion.size))
                        .map { remoteVersion.getOrElse(it) { 0 } - localVersion.getOrElse(it) { 0 } }.firstOrNull { it != 0 }
                    // With local "1.2" and remote "1.2.0", every difference is 0, so firstOrNull
                    // gives null, that becomes 0, and no update shows.
                    if ((firstDifference ?: 0) > 0) {
                        _showUpdateInfo.value = true
                        MFConfig.checkUpdateData = updateResp.data!!
                        onUpdate(updateResp.data!!)
                    }

                }
            }
        }
    }
}
