/*
 * Shows a modal dialog with a centered message above a row of two equal-width buttons, cancel on
 * the left and confirm on the right. Each button calls its own callback first and then onDismiss,
 * so the caller hides the dialog the same way whichever button is pressed. A back press or tap
 * outside calls only onDismiss, not onCancel.
 */
package com.zenreria.mf.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
fun IOSStyledDialog(
    message: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    onDismiss: () -> Unit
) {
    // Only the buttons slot is filled, so this Column lays out the message, divider and button row
    // itself instead of using the dialog's title and text slots.
    AlertDialog(
        onDismissRequest = onDismiss,
        buttons = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The 40dp vertical padding sets the height of the message area, and the text is
                // centered across the full dialog width.
                Text(
                    text = message,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 40.dp),
                    style = MaterialTheme.typography.body1,
                    color = Color.Black,
                    textAlign = TextAlign.Center
                )
                // A horizontal rule separates the message from the buttons.
                Divider(color = Color.LightGray, thickness = 1.dp)
                // The row is fixed at 40dp, and fillMaxHeight on both buttons and the separator
                // makes each of them that tall.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // onCancel runs before onDismiss. weight(1f) on both buttons splits the width
                    // left after the 1dp separator evenly between them.
                    TextButton(
                        onClick = {
                            onCancel()
                            onDismiss()
                        },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        content = {
                            Text(
                                text = "取消",
                                color = Color.Gray,
                                style = MaterialTheme.typography.body1
                            )
                        }
                    )

                    // A 1dp light-gray Box acts as the vertical separator between the buttons.
                    Box(
                        modifier = Modifier
                            .width(1.dp)
                            .fillMaxHeight()
                            .background(Color.LightGray)
                    )

                    // onConfirm runs before onDismiss, the same order as the cancel button. Its
                    // label uses the theme primary colour, unlike the gray cancel label.
                    TextButton(
                        onClick = {
                            onConfirm()
                            onDismiss()
                        },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        content = {
                            Text(
                                text = "确认",
                                color = MaterialTheme.colors.primary,
                                style = MaterialTheme.typography.body1
                            )
                        }
                    )
                }
            }
        },
        modifier = Modifier.padding(horizontal = 32.dp),
        shape = MaterialTheme.shapes.medium,
        backgroundColor = Color.White
    )
}
