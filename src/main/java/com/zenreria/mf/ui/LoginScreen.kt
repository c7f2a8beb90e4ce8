/*
 * Renders a login form that edits an account's app_key and app_secret through LoginViewModel and
 * submits them with login. The view model's mfAccount, isLoading and loginError flows are
 * collected as Compose state, so each emission recomposes the form. The screen keeps only one
 * piece of state itself: whether the update dialog is open. Text edits go back to the view model,
 * so the fields show its values. On entry it may start an update check, and the check's callback
 * opens a dialog that links to the URL in MFConfig.checkUpdateData.
 */
package com.zenreria.mf.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.zenreria.mf.bean.MFAccount
import com.zenreria.mf.config.MFConfig
import com.zenreria.mf.ui.component.LinkText
import com.zenreria.mf.ui.component.SimpleTipDialog
import com.zenreria.mf.utils.Browser

import priletor.composeapp.generated.resources.Res
import priletor.composeapp.generated.resources.mf_logo

import org.jetbrains.compose.resources.painterResource

/**
 * onLoginSuccess is not called here; it is handed to viewModel.login, which decides when it runs
 * and with which MFAccount.
 */
@Composable
fun LoginScreen(
    viewModel: LoginViewModel,
    onLoginSuccess: (MFAccount) -> Unit
) {
    // Reading these delegated values in the body makes the screen recompose whenever the matching
    // flow emits.
    val mfAccount by viewModel.mfAccount.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val loginError by viewModel.loginError.collectAsState()
    // This flag is kept with remember only, so it resets to false when the screen leaves
    // composition and is built again.
    var showUpdateDialog by remember { mutableStateOf(false) }

    // Only check for updates once per process; the result is cached in MFConfig
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs again each time the screen re-enters composition, but not on
        // recomposition. This null check is what stops those reruns from starting another check.
        if (MFConfig.checkUpdateData == null) {
            viewModel.checkUpdate {
                showUpdateDialog = true
            }
        }
    }

    // onDismiss clears the flag, which removes the dialog on the next composition.
    if (showUpdateDialog) {
        SimpleTipDialog(
            message = "发现新版本",
            confirmText = "去更新",
            onConfirm = {
                val url = MFConfig.checkUpdateData?.url
                if (!url.isNullOrEmpty()) {
                    // Confirming then closes the dialog through onDismiss. A null or empty URL
                    // makes confirm only close it.
                    Browser.openUrl(url)
                }
            },
            onDismiss = { showUpdateDialog = false }
        )
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // appKey and appSecret may be null; orEmpty turns null into "", so the fields, the clear
        // icons and the error checks treat null and empty the same way.
        val appKey = mfAccount.appKey.orEmpty()
        val appSecret = mfAccount.appSecret.orEmpty()

        Spacer(modifier = Modifier.height(50.dp))

        Image(
            painter = painterResource(Res.drawable.mf_logo),
            contentDescription = null,
            modifier = Modifier.size(80.dp)
        )

        Spacer(modifier = Modifier.height(16.dp))

        // isError turns this field red only when a login error is shown and the field is empty.
        // For example, an empty key with a non-empty error is flagged, while a filled key stays
        // normal under the same error.
        OutlinedTextField(
            value = appKey,
            onValueChange = { viewModel.updateAppKey(it) },
            modifier = Modifier.fillMaxWidth(0.8f),
            enabled = !isLoading,
            label = { Text("app_key") },
            trailingIcon = {
                if (appKey.isNotEmpty()) {
                    // Clearing writes "" through updateAppKey, so the new value comes back through
                    // mfAccount and the icon hides once the key is empty.
                    IconButton(onClick = { viewModel.updateAppKey("") }) {
                        Icon(
                            Icons.Filled.Clear,
                            contentDescription = null,
                            tint = Color.Gray
                        )
                    }
                }
            },
            isError = appKey.isEmpty() && loginError.isNotEmpty()
        )

        Spacer(modifier = Modifier.height(8.dp))

        OutlinedTextField(
            value = appSecret,
            onValueChange = { viewModel.updateAppSecret(it) },
            modifier = Modifier.fillMaxWidth(0.8f),
            enabled = !isLoading,
            label = { Text("app_secret") },
            trailingIcon = {
                if (appSecret.isNotEmpty()) {
                    // As with the key, clearing writes "" through updateAppSecret and this icon
                    // hides on the next composition.
                    IconButton(onClick = { viewModel.updateAppSecret("") }) {
                        Icon(
                            Icons.Filled.Clear,
                            contentDescription = null,
                            tint = Color.Gray
                        )
                    }
                }
            },
            isError = appSecret.isEmpty() && loginError.isNotEmpty()
        )

        Spacer(modifier = Modifier.height(16.dp))

        // The button is disabled while isLoading is true, so repeated taps can't start a second
        // login; the text fields are disabled for the same span.
        Button(
            onClick = { viewModel.login(onLoginSuccess) },
            modifier = Modifier.fillMaxWidth(0.8f),
            enabled = !isLoading
        ) {
            // While loading, a spinner replaces the login label, and the label returns when
            // isLoading turns false.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = Color.White
                )
            } else {
                Text("登录")
            }
        }

        // This link is shown whatever the loading or error state.
        LinkText(
            text = "使用说明",
            url = MFConfig.URL_USE_DIRECTIONS,
            textColor = Color.White,
            backgroundColor = Color.Blue,
        )

        // The spacer and red caption appear only while loginError is non-empty. An empty string
        // means no error, and the same check drives both fields' isError.
        if (loginError.isNotEmpty()) {
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = loginError,
                modifier = Modifier.fillMaxWidth(0.8f),
                color = Color.Red,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.caption
            )
        }
    }
}
