/*
 * Holds a prebuilt composable lambda that draws a themed text label. Callers can reuse it as a
 * dialog button's content instead of declaring the same lambda inline.
 */
package com.zenreria.mf.ui.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * The label uses the theme's primary colour and body1 style.
 */
object ComposableSingletonsOrderInfoDialogKt {

    // Label of the confirm button in the order info dialog
    internal val confirmButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "确认",
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.body1
        )
    }
}
