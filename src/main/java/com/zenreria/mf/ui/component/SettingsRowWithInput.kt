package com.zenreria.mf.ui.component

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A settings row: the label on the left, a one-line field on the right that shows inputText and
 * reports every edit through onValueChanged. defaultValue is the hint of an empty field.
 */
@Composable
fun SettingsRowWithInput(
    label: String,
    inputText: String,
    onValueChanged: (String) -> Unit,
    defaultValue: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = label, style = MaterialTheme.typography.body1, modifier = Modifier.weight(1f))
        OutlinedTextField(
            value = inputText,
            onValueChange = onValueChanged,
            modifier = Modifier.width(150.dp),
            placeholder = { Text(defaultValue) },
            singleLine = true
        )
    }
}
