/*
 * Switches among the login, order and settings screens, starting at login. One order view model is
 * shared by all three. A successful login or leaving settings reloads its settings before
 * returning to the order screen. The order screen's two callbacks move to login or to settings.
 */
package com.zenreria.mf

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zenreria.mf.ui.LoginScreen
import com.zenreria.mf.ui.LoginViewModel
import com.zenreria.mf.ui.OrderMainScreen
import com.zenreria.mf.ui.OrderMainViewModel
import com.zenreria.mf.ui.SettingScreen
import com.zenreria.mf.ui.SettingViewModel

@Composable
fun App() {
    var screen by remember { mutableStateOf(MFScreen.LoginScreen) }
    // Kept across screen switches and recompositions, so the same orders survive a visit to
    // settings or login.
    val mainViewModel = viewModel { OrderMainViewModel() }

    when(screen) {
        MFScreen.LoginScreen -> LoginScreen(
            viewModel { LoginViewModel() }
        ) {
            // Clear orders and load the account just saved before showing the main screen, so none
            // from an earlier login remain.
            mainViewModel.clearOrders()
            mainViewModel.reloadAllSettings()
            screen = MFScreen.OrderMainScreen
        }
        MFScreen.OrderMainScreen -> OrderMainScreen(
            mainViewModel,
            { screen = MFScreen.LoginScreen },
            { screen = MFScreen.SettingScreen }
        )
        MFScreen.SettingScreen -> SettingScreen(
            SettingViewModel()
        ){
            // Unlike after login, orders are not cleared here; only settings are reloaded.
            mainViewModel.reloadAllSettings()
            screen = MFScreen.OrderMainScreen
        }
    }
}
