/*
 * Shows a one-button tip dialog in Compose, with the message, a divider and a full-width confirm
 * button all drawn inside AlertDialog's buttons slot. Tapping the button calls onConfirm and then
 * onDismiss, while a tap outside or a back press calls only onDismiss. The dialog stays on screen
 * while this composable is composed, so the caller hides it by no longer calling it once onDismiss
 * fires.
 */
package com.zenreria.mf.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun SimpleTipDialog(message: String, confirmText: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // The corner shape comes from the theme's medium shape, so changing the app shapes changes
    // this dialog too.
    val roundedCorner = MaterialTheme.shapes.medium

    // Only the buttons slot is filled, so this custom column is the dialog's whole body. The 32dp
    // horizontal padding keeps the dialog away from the screen edges.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.padding(horizontal = 32.dp),
        shape = roundedCorner,
        backgroundColor = Color.White,

        buttons = {
            // 对话框的内容
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top, // 内容在垂直方向的排列
                horizontalAlignment = Alignment.Start // 内容在水平方向的排列
            ) {
                // 文本
                Text(
                    text = message,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 40.dp),
                    color = Color.Black,
                    style = MaterialTheme.typography.body1
                )

                // A 1dp line separates the message from the button row.
                Divider(
                    color = Color.LightGray,
                    thickness = 1.dp
                )

                // 按钮行
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp),
                    horizontalArrangement = Arrangement.Start, // 按钮在水平方向的排列
                    verticalAlignment = Alignment.Top // 按钮在垂直方向的对齐
                ) {
                    // onConfirm runs before onDismiss, so the confirm action still sees the
                    // dialog's shown state. The button is the row's only child, and weight(1f)
                    // makes it fill the whole width. fillMaxHeight stretches it to the row's fixed
                    // 40dp.
                    TextButton(
                        onClick = {
                            onConfirm()
                            onDismiss()
                        },
                        modifier = Modifier.weight(1f).fillMaxHeight()
                    ) {
                        Text(confirmText, color = MaterialTheme.colors.primary, style = MaterialTheme.typography.body1)
                    }
                }
            }
        }
    )
}
