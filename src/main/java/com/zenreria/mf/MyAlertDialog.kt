package com.zenreria.mf

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable

/**
 * Shows its content only while show is true.
 */
@Composable
fun Dialog(show: Boolean, content: @Composable () -> Unit) {
    if (show) {
        content()
    }
}

/**
 * A material alert with a title, a message and two buttons; back or an outside tap counts as dismiss.
 */
@Composable
fun MyAlertDialog(
    title: String,
    message: String,
    confirmText: String,
    onConfirm: () -> Unit,
    dismissText: String,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmText) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(dismissText) } }
    )
}
