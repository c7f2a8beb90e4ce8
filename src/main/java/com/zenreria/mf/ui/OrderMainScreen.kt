/*
 * Shows the order-taking screen: a top bar, a floating button that starts or stops the view
 * model's order task, and a list of order cards. The view model's running flag, order list,
 * settings and account are collected as Compose state, so each new value recomposes the screen,
 * while dialog visibility lives in local remembered flags. Each card can copy its fields to the
 * clipboard and report its order as success or failure through viewModel.reportOrder. The report
 * goes out at once, or only after a confirmation dialog when the settings' needConfirmReport is
 * true.
 */
package com.zenreria.mf.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenreria.mf.R
import com.zenreria.mf.bean.MFOrderStatus
import com.zenreria.mf.bean.OrderItem
import com.zenreria.mf.ui.component.IOSStyledDialog
import com.zenreria.mf.ui.component.OrderInfoDialog
import com.zenreria.mf.ui.component.SimpleTipDialog
import kotlinx.coroutines.launch

/**
 * onBack is wired to the bar's navigation icon and onSettings to the settings action, which stays
 * disabled while isRunning is true.
 */
@Composable
fun OrderMainScreen(viewModel: OrderMainViewModel, onBack: () -> Unit, onSettings: () -> Unit) {
    // Remembered so the scroll position survives recomposition and the coroutine below can move
    // it.
    val listState = rememberLazyListState()
    val isRunning by viewModel.isRunning.collectAsState()
    val orders by viewModel.orders.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    // These flags survive recomposition and decide whether the two dialogs at the end of this
    // function are drawn.
    var orderCloseShowDialog by remember { mutableStateOf(false) }
    var infoShowDialog by remember { mutableStateOf(false) }
    // clearReported only chooses the list's layout direction below.
    val orderSettings by viewModel.mfOrderSettings.collectAsState()
    val mfAccount by viewModel.mfAccount.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { ToolBarTitle() },
                navigationIcon = { TopAppBarNavigation(onBack) },
                actions = {
                    IconButton(onClick = { infoShowDialog = true }) {
                        Icon(Icons.Default.Info, contentDescription = null)
                    }
                    IconButton(onClick = onSettings, enabled = !isRunning) {
                        Icon(Icons.Default.Settings, contentDescription = null)
                    }
                },
                backgroundColor = Color.White,
                elevation = 4.dp
            )
        },
        floatingActionButton = {
            Box(
                modifier = Modifier
                    .padding(bottom = 40.dp)
                    .shadow(8.dp, MaterialTheme.shapes.medium, clip = false)
                    .background(Color.White, MaterialTheme.shapes.medium)
                    .clickable {
                        // Prints the current account on every tap.
                        println("mfAccount:$mfAccount")
                        // 推单未开启时先提示，不切换接单状态
                        if (!isRunning) {
                            // The account's orderOpen flag is checked only before starting, and it
                            // must be non-null because of !!. For example, when stopped with
                            // orderOpen false, the flag becomes true, so the dialog shows and the
                            // task is not toggled.
                            orderCloseShowDialog = !mfAccount.orderOpen!!
                        }
                        // If stopped with orderOpen true, the flag is false and the task starts.
                        // If running, the flag keeps its last value, normally false after the
                        // dialog was dismissed, so the tap stops the task.
                        if (!orderCloseShowDialog) {
                            viewModel.toggleOrdersTask()
                        }
                    }
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The label and colour follow isRunning: red text offers to stop,
                    // primary-coloured text offers to start.
                    Text(
                        text = if (isRunning) "停止接单" else "开始接单",
                        color = if (isRunning) Color.Red else MaterialTheme.colors.primary
                    )
                }
            }
        },
        content = { padding ->
            // 订单列表
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
            ) {
                // With no orders, a centred placeholder replaces the whole list.
                if (orders.isEmpty()) {
                    Text(
                        text = "暂无订单",
                        modifier = Modifier.align(Alignment.Center),
                        style = MaterialTheme.typography.body1
                    )
                } else {
                    // When clearReported is false, reverseLayout is true, so index 0 sits at the
                    // bottom and later items stack upward. When it is true, the list runs
                    // top-down.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(16.dp),
                        reverseLayout = orderSettings.clearReported.not()
                    ) {
                        if (orders.isNotEmpty()) {
                            // The items are keyed only by position, so a card's remembered dialog
                            // state follows its index rather than its order.
                            items(orders) { order ->
                                OrderItem(order, viewModel)
                            }
                            // A scroll to index 0 is launched every time this list builder runs.
                            // With reverseLayout that index is the bottom edge; otherwise it is
                            // the top.
                            coroutineScope.launch {
                                if (orders.isNotEmpty()) {
                                    listState.scrollToItem(0)
                                }
                            }
                        }
                    }
                }
            }
        }
    )
    // The dialog is drawn after the Scaffold, so it sits above it. onConfirm has an empty body,
    // and orderCloseShowDialog is cleared only through onDismiss.
    if (orderCloseShowDialog) {
        SimpleTipDialog(
            message = "服务器推单未开启",
            confirmText = "确认",
            onConfirm = { },
            onDismiss = {
                orderCloseShowDialog = false
            })
    }
    // Both callbacks given to the info dialog clear infoShowDialog.
    if (infoShowDialog) {
        OrderInfoDialog(viewModel, { infoShowDialog = false }) {
            infoShowDialog = false
        }
    }
}

/**
 * The order screen's title: the app's name, centred like the settings title.
 */
@Composable
private fun ToolBarTitle() = TopAppBarTitle(stringResource(R.string.app_name))

/**
 * Draws one order card: order id, target with a copy button, recharge info with a copy button, a
 * coloured status line and two report buttons. dialogMessage and reportShowDialog are remembered
 * per card, so each card drives its own confirmation dialog.
 */
@Composable
fun OrderItem(order: OrderItem, viewModel: OrderMainViewModel) {
    // Holds the confirmation prompt. Its text also encodes which report the confirm action sends,
    // because the dialog below picks the status with contains.
    var dialogMessage by remember {
        mutableStateOf("")
    }
    val orderSettings by viewModel.mfOrderSettings.collectAsState()
    var reportShowDialog by remember { mutableStateOf(false) }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        elevation = 4.dp
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth()
            ) {
                Text(
                    text = "订单id: ${order.orderData.userOrderId}",
                    style = MaterialTheme.typography.subtitle1
                )
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "手机号: ${order.orderData.target}",
                        modifier = Modifier.padding(end = 10.dp),
                        style = MaterialTheme.typography.body2
                    )
                    // Copying uses target!!, so a null target throws on tap.
                    val clipboardManager = LocalClipboardManager.current
                    Box(
                        modifier = Modifier
                            .shadow(8.dp, MaterialTheme.shapes.medium, clip = false)
                            .background(Color.White, MaterialTheme.shapes.medium)
                            .clickable {
                                clipboardManager.setText(AnnotatedString(order.orderData.target!!))
                            }
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(text = "复制", color = Color.Gray)
                        }
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each part is read through the safe call on datas, so a null datas or field
                    // is shown as "null". For example, parts A, B and 50 give "A-B-50元", and a
                    // null datas gives "null-null-null元".
                    val rechargeInfo =
                        "${order.orderData.datas?.provCode}-${order.orderData.datas?.operatorId}-${order.orderData.datas?.amount}元"
                    Text(
                        text = "充值信息:$rechargeInfo",
                        modifier = Modifier.padding(end = 10.dp),
                        style = MaterialTheme.typography.body2
                    )
                    val clipboardManager = LocalClipboardManager.current
                    Box(
                        modifier = Modifier
                            .shadow(8.dp, MaterialTheme.shapes.medium, clip = false)
                            .background(Color.White, MaterialTheme.shapes.medium)
                            .clickable {
                                // Copies the same rechargeInfo string that is displayed, without
                                // the label text.
                                clipboardManager.setText(AnnotatedString(rechargeInfo))
                            }
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(text = "复制", color = Color.Gray)
                        }
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))

                // The colour follows the status: FAIL is red, SUCCESS uses the primary colour,
                // ERROR is amber, and any other status is gray.
                Text(
                    text = "状态: ${order.statusTip}",
                    color = when (order.status) {
                        MFOrderStatus.FAIL -> Color.Red
                        MFOrderStatus.SUCCESS -> MaterialTheme.colors.primary
                        MFOrderStatus.ERROR -> Color(0xFFFFC125)
                        else -> {
                            Color.Gray
                        }
                    },
                    style = MaterialTheme.typography.body2
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // 分割线
            TabRowDefaults.Divider(
                modifier = Modifier
                    .fillMaxWidth(),
                thickness = 1.dp,
                color = Color.LightGray
            )

            // 底部按钮区域
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The prompt is set before needConfirmReport is read, so the dialog always shows
                // this button's message. Without confirmation, the order is reported as FAIL at
                // once; with it, reporting waits for the dialog. Both buttons are disabled once
                // order.isReported is true.
                TextButton(
                    onClick = {
                        dialogMessage = "订单${order.orderData.userOrderId}" + "是否继续上报失败？"
                        reportShowDialog = orderSettings.needConfirmReport
                        if (reportShowDialog.not()) {
                            viewModel.reportOrder(order, "充值失败", MFOrderStatus.FAIL)

                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = order.isReported.not()
                ) {
                    Text("上报失败")
                }
                TabRowDefaults.Divider(
                    modifier = Modifier
                        .height(35.dp)
                        .width(1.dp),
                    color = Color.LightGray
                )
                // This mirrors the failure button, but its prompt contains the success wording, so
                // the dialog's confirm takes the SUCCESS branch.
                TextButton(
                    onClick = {
                        dialogMessage = "订单${order.orderData.userOrderId}" + "是否继续上报成功？"
                        reportShowDialog = orderSettings.needConfirmReport
                        if (reportShowDialog.not()) {
                            viewModel.reportOrder(order, "充值成功", MFOrderStatus.SUCCESS)
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = order.isReported.not()
                ) {
                    Text("上报成功")
                }

            }
        }
    }
    // The second argument sends the report, the third has an empty body, and the trailing lambda
    // clears reportShowDialog.
    if (reportShowDialog) {
        IOSStyledDialog(dialogMessage, {
            // The success wording is checked first; each button builds a message containing only
            // its own wording, so one branch matches.
            if (dialogMessage.contains("上报成功")) {
                viewModel.reportOrder(order, "充值成功", MFOrderStatus.SUCCESS)
            } else if (dialogMessage.contains("上报失败")) {
                viewModel.reportOrder(order, "充值失败", MFOrderStatus.FAIL)
            }

        }, {

        }) {
            reportShowDialog = false
        }
    }
}
