/*
 * Shows a label as a rounded, colored box that calls Browser.openUrl with the given url when
 * tapped.
 */
package com.zenreria.mf.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zenreria.mf.utils.Browser

/**
 * Blue background with white text unless the caller passes other colors.
 */
@Composable
fun LinkText(
    text: String,
    url: String,
    backgroundColor: Color = Color.Blue,
    textColor: Color = Color.White
) {
    // Background comes before padding in the modifier chain, so the rounded colored box and the
    // click area both include the 8dp padding; the click lambda is remembered per url, so it is
    // rebuilt only when url changes.
    Text(
        text = text,
        modifier = Modifier
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(4.dp)
            )
            .clickable(onClick = remember(url) {
                { Browser.openUrl(url) }
            })
            .padding(8.dp),
        style = MaterialTheme.typography.body1,
        textAlign = TextAlign.Center,
        color = textColor
    )
}
