/*
 * Hosts the Compose UI. A back press opens a confirm dialog instead of leaving, and confirming
 * finishes the activity. Browser is given this activity as its context before App is composed.
 */
package com.zenreria.mf

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.zenreria.mf.utils.Browser

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            var showExitDialog by remember { mutableStateOf(false) }

            // Always enabled, so back presses that reach the activity show the quit dialog.
            BackHandler(true){
                showExitDialog = true
            }

            MaterialTheme {
                Dialog(showExitDialog){
                    MyAlertDialog(
                        title = "退出",
                        message = "确定退出吗？",
                        confirmText = "确定",
                        onConfirm = { finish() },
                        dismissText = "取消",
                        onDismiss = { showExitDialog = false }
                    )
                }
            }

            // Runs on each recomposition of this content, so Browser has the activity before App
            // uses it.
            Browser.setContext(this)

            App()
        }
    }
}
