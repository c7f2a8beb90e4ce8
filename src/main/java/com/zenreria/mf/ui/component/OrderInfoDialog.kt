/*
 * Shows a modal dialog of order statistics taken from the view model's orderStatistics state: a
 * title, a table of counts and amounts, an optional red tip, a list of log lines and one confirm
 * button. All of the content is built inside the AlertDialog buttons slot, so it lays out as one
 * padded column. Table draws any list of label/value pairs as evenly split rows.
 */
package com.zenreria.mf.ui.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.zenreria.mf.ui.OrderMainViewModel

@Composable
fun OrderInfoDialog(
    viewModel: OrderMainViewModel,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // collectAsState subscribes to the state, so each new statistics value recomposes the dialog
    // and updates its counts and logs while it stays open.
    val orderStatistics by viewModel.orderStatistics.collectAsState()

    // Only onDismissRequest and buttons are given, so the title and text slots stay empty. Tapping
    // outside the dialog or pressing back calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        buttons = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp)
            ) {

                Text(
                    text = "订单统计信息",
                    modifier = Modifier
                        .padding(bottom = 8.dp)
                        .fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.h6,
                )
                // 表格样式展示统计数据
                Divider(color = Color.LightGray, thickness = 1.dp)
                // The pairs show in list order. Counts are turned into text with toString, and
                // amounts get the currency sign by string concatenation, so an amount of 12.5
                // shows as "¥12.5".
                Table(
                    data = listOf(
                        "接单总数" to orderStatistics.totalOrders.toString(),
                        "成功订单数" to orderStatistics.successOrders.toString(),
                        "失败订单数" to orderStatistics.failedOrders.toString(),
                        "异常订单数" to orderStatistics.errorOrders.toString(),
                        "未上报订单数" to orderStatistics.unreportedOrders.toString(),
                        "成功订单金额" to "¥" + orderStatistics.successAmount,
                        "失败订单金额" to "¥" + orderStatistics.failedAmount,
                    ),
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(8.dp))
                // An empty errorTip hides the tip, which leaves the spacer as the only gap before
                // the log heading.
                if (orderStatistics.errorTip.isNotEmpty()) {
                    Text(
                        text = "提示信息: ${orderStatistics.errorTip}",
                        modifier = Modifier.padding(bottom = 16.dp),
                        color = Color.Red,
                        style = MaterialTheme.typography.body2,
                    )
                }

                Text(
                    text = "获取订单日志",
                    modifier = Modifier.padding(bottom = 8.dp),
                    style = MaterialTheme.typography.subtitle2,
                )

                // 获取订单日志以列表形式展示
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Each log entry becomes its own Text in a Column that does not scroll, so a
                    // long log list makes the dialog taller.
                    orderStatistics.orderLogs.forEach { log ->
                        Text(text = log, modifier = Modifier.padding(vertical = 2.dp),
                            style = MaterialTheme.typography.body2,
                        )
                    }
                }

                Divider(modifier = Modifier.padding(vertical = 5.dp), color = Color.LightGray, thickness = 1.dp)

                //button row
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                ) {

                    // onConfirm runs before onDismiss, so the dialog closes after the confirm
                    // action without onConfirm having to close it.
                    TextButton(
                        onClick = {
                            onConfirm()
                            onDismiss()
                        },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                    ) {
                        Text(text = "确定")
                    }
                }

            }
        },
        modifier = Modifier.padding(horizontal = 32.dp),
        shape = MaterialTheme.shapes.medium,
        backgroundColor = Color.White,
    )

}

/**
 * Each pair becomes one row in which key and value both get weight 1f, so the row is split in half
 * and the value is right-aligned. An empty list draws nothing.
 */
@Composable
fun Table(data: List<Pair<String, String>>, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        data.forEach { (key, value) ->
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)) {
                Text(text = key, modifier = Modifier.weight(1f), style = MaterialTheme.typography.body2)
                Text(
                    text = value,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.End,
                    style = MaterialTheme.typography.body2
                )
            }
            // A divider follows every row, the last one included. Together with the divider placed
            // before the table, this frames every row with lines above and below.
            Divider(color = Color.LightGray, thickness = 0.5.dp)
        }
    }
}
