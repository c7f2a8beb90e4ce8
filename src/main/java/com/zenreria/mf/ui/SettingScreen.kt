/*
 * Renders a vertically scrolling settings page in grouped sections: order-taking options,
 * auto-stop thresholds, report options, a push switch, and a version row with a usage-guide link.
 * Each input row and switch keeps its own remembered display state. An edit writes back by passing
 * a copy of the latest collected orderSettings, with one field changed, to
 * viewModel.updateOrderSettings. The push switch instead launches
 * viewModel.requestChangeOrderStatus in a coroutine, and its state is reseeded from the collected
 * mfAccount. The small helper composables build the centered title, the back button, an empty
 * actions slot and the dropdown button's label.
 */
package com.zenreria.mf.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.zenreria.mf.config.EnvironmentConfig
import com.zenreria.mf.config.MFConfig
import com.zenreria.mf.ui.component.SettingsRowWithInput
import com.zenreria.mf.utils.Browser

import kotlinx.coroutines.launch

/**
 * Builds the whole settings page from the two view-model state flows; onBack is only handed to the
 * navigation icon, and every edit goes back through the view model rather than being held here.
 */
@Composable
fun SettingScreen(
    viewModel: SettingViewModel,
    onBack: () -> Unit
) {
    // 进入设置时刷新一次接单状态
    LaunchedEffect(Unit) {
        // LaunchedEffect keyed on Unit runs once when the screen enters composition, not on every
        // recomposition, so the status request is sent once per visit.
        viewModel.requestOrderStatus()
    }

    // Every emission recomposes the screen, and the edit lambdas below capture this value, so each
    // copy() starts from the settings of the most recent composition.
    val orderSettings by viewModel.mfOrderSettings.collectAsState()

    val scrollState = rememberScrollState()
    // Recomputed from orderSettings.channelId on each recomposition, so the button label follows
    // whichever channel the view model currently holds.
    var selectedText = MFConfig.getOrderChannel(orderSettings.channelId).channelName

    val mfAccount by viewModel.mfAccount.collectAsState()

    // Jobs launched in this scope are tied to the composition and are cancelled when the screen
    // leaves it.
    val coroutineScope = rememberCoroutineScope()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { TopAppBarTitle() },
                navigationIcon = { TopAppBarNavigation(onBack) },
                actions = { TopAppBarActions()  },
                backgroundColor = Color.White,
                elevation = 4.dp
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(scrollState)
        ) {
            // 分组 1：接单设置
            Text(
                text = "接单设置",
                style = MaterialTheme.typography.subtitle1,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFEDEDED))
                    .padding(16.dp),
                color = Color.Black
            )

            // The label's weight(1f) takes all leftover width, which pushes the fixed-width
            // dropdown button to the right edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 左侧文字
                Text(
                    text = "做单渠道",
                    style = MaterialTheme.typography.body1,
                    modifier = Modifier.weight(1f)
                )

                // 下拉菜单按钮
                var expanded by remember { mutableStateOf(false) }

                // Wrapping the button and menu in one Box anchors the DropdownMenu to the button's
                // position.
                Box {
                    // A transparent background, zero elevation in every state and a thin gray
                    // border make the button look like a select field, not a raised button.
                    Button(
                        onClick = { expanded = true },
                        modifier = Modifier
                            .width(150.dp)
                            .border(1.dp, Color.Gray, RoundedCornerShape(1.dp)),
                        elevation = ButtonDefaults.elevation(0.dp, 0.dp, hoveredElevation = 0.dp, focusedElevation = 0.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent)
                    ) {
                        // The label shows the channel name on the left and a drop-down arrow on
                        // the right.
                        SettingScreenButtonLabel(selectedText)
                    }

                    DropdownMenu(
                        expanded = expanded,
                        onDismissRequest = { expanded = false }
                    ) {
                        // Menu items appear in the order of ORDER_CHANNEL_LIST. Picking one saves
                        // that option's channelId through a copy of orderSettings and closes the
                        // menu.
                        MFConfig.ORDER_CHANNEL_LIST.forEach { option ->
                            DropdownMenuItem(
                                onClick = {
                                    selectedText = option.channelName
                                    viewModel.updateOrderSettings(
                                        orderSettings.copy(channelId = option.channelId)
                                    )
                                    expanded = false
                                }
                            ) {
                                // Items show the channel name only; the saved value is the
                                // channelId.
                                Text(text = option.channelName)
                            }
                        }
                    }
                }

            }

            // remember has no key, so the text is seeded from orderSettings only on first
            // composition; later emissions do not overwrite what the user is typing.
            var maxCountText by remember { mutableStateOf("${orderSettings.maxOrderCount}") }

            SettingsRowWithInput(
                label = "单次接单量",
                inputText = maxCountText,
                onValueChanged = { newValue ->
                    // 保持输入框显示用户实际输入的内容
                    maxCountText = newValue

                    // 但同时自动校正并保存合法值
                    val num = newValue.toIntOrNull()
                    val fixed = num?.coerceIn(1, 10)  // 修正到 1~10
                    println("单次接单量:$fixed")
                    if (fixed != null) {
                        // Only text that parses as an Int is saved, after being clamped to 1..10.
                        // Typing "25" keeps showing 25 but saves 10, "0" saves 1, and "" or "abc"
                        // saves nothing, so the previous value stays.
                        viewModel.updateOrderSettings(
                            orderSettings.copy(maxOrderCount = fixed)
                        )
                    }
                },
                defaultValue = "数量1-10"
            )

            // Seeded once from orderIntervalSeconds, like the other input rows.
            var intervalText by remember { mutableStateOf("${orderSettings.orderIntervalSeconds}") }

            SettingsRowWithInput(
                label = "接单间隔（秒）",
                inputText = intervalText,
                onValueChanged = { newValue ->
                    intervalText = newValue

                    val num = newValue.toIntOrNull()
                    val fixed = num?.coerceIn(0, Int.MAX_VALUE)

                    if (fixed != null) {
                        // Negative input is clamped up to 0, so "-3" saves 0, while the
                        // Int.MAX_VALUE bound never changes a parsed value. Input outside the Int
                        // range, such as "3000000000", fails toIntOrNull and is not saved.
                        viewModel.updateOrderSettings(
                            orderSettings.copy(orderIntervalSeconds = fixed)
                        )
                    }
                },
                defaultValue = "默认加2秒"
            )

            // Unreported-order limit; same seed-once text and parse-then-save pattern as the rows
            // above.
            var unReportText by remember { mutableStateOf("${orderSettings.orderUnReportCountLimit}") }
            SettingsRowWithInput(
                label = "未上报订单数",
                inputText = unReportText,
                onValueChanged = { newValue ->
                    unReportText = newValue
                    val num = newValue.toIntOrNull()
                    val fixed = num?.coerceIn(0, Int.MAX_VALUE)
                    if (fixed != null) {
                        // Saves any parsed value of 0 or more; an empty field leaves the stored
                        // limit unchanged.
                        viewModel.updateOrderSettings(
                            orderSettings.copy(orderUnReportCountLimit = fixed)
                        )
                    }
                },
                defaultValue = ""
            )

            // 分组 2：自动停止接单设置
            Text(
                text = "自动停止接单设置",
                style = MaterialTheme.typography.subtitle1,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFEDEDED))
                    .padding(16.dp),
                color = Color.Black
            )

            // The four auto-stop rows each seed their text once and write back to their own field
            // of orderSettings.
            var stopSuccessCountText by remember { mutableStateOf("${orderSettings.stopBySuccessCount}") }
            SettingsRowWithInput(
                label = "成功订单数量",
                inputText = stopSuccessCountText,
                onValueChanged = { newValue ->
                    stopSuccessCountText = newValue
                    val num = newValue.toIntOrNull()
                    val fixed = num?.coerceIn(0, Int.MAX_VALUE)
                    if (fixed != null) {
                        // Parsing fails on blank or non-numeric text, so nothing is saved until
                        // the field holds a valid integer again.
                        viewModel.updateOrderSettings(
                            orderSettings.copy(stopBySuccessCount = fixed)
                        )
                    }
                },
                defaultValue = ""
            )

            var stopFailCountText by remember { mutableStateOf("${orderSettings.stopByFailCount}") }
            SettingsRowWithInput(
                label = "失败订单数量",
                inputText = stopFailCountText,
                onValueChanged = { newValue ->
                    stopFailCountText = newValue
                    val num = newValue.toIntOrNull()
                    val fixed = num?.coerceIn(0, Int.MAX_VALUE)
                    if (fixed != null) {
                        // Negative counts are raised to 0 before saving, the same as for the
                        // success count.
                        viewModel.updateOrderSettings(
                            orderSettings.copy(stopByFailCount = fixed)
                        )
                    }
                },
                defaultValue = ""
            )

            // The amount is held and parsed as an Int, like the counts.
            var stopSuccessAmountText by remember { mutableStateOf("${orderSettings.stopBySuccessAmount}") }
            SettingsRowWithInput(
                label = "成功订单总金额",
                inputText = stopSuccessAmountText,
                onValueChanged = { newValue ->
                    stopSuccessAmountText = newValue
                    val num = newValue.toIntOrNull()
                    val fixed = num?.coerceIn(0, Int.MAX_VALUE)
                    if (fixed != null) {
                        // Because parsing uses toIntOrNull, a decimal amount such as "12.5" is not
                        // saved, while "12" saves 12.
                        viewModel.updateOrderSettings(
                            orderSettings.copy(stopBySuccessAmount = fixed)
                        )
                    }
                },
                defaultValue = ""
            )

            var stopFailAmountText by remember { mutableStateOf("${orderSettings.stopByFailAmount}") }
            SettingsRowWithInput(
                label = "失败订单总金额",
                inputText = stopFailAmountText,
                onValueChanged = { newValue ->
                    stopFailAmountText = newValue
                    val num = newValue.toIntOrNull()
                    val fixed = num?.coerceIn(0, Int.MAX_VALUE)
                    if (fixed != null) {
                        // The same integer-only rule applies, so only whole amounts reach
                        // updateOrderSettings.
                        viewModel.updateOrderSettings(
                            orderSettings.copy(stopByFailAmount = fixed)
                        )
                    }
                },
                defaultValue = ""
            )

            // 分组 3：上报设置
            var needConfirmReport by remember { mutableStateOf(orderSettings.needConfirmReport) }
            // The heading comes after needConfirmReport is created, but that only changes the
            // order of code; the page still shows the heading above the switch row.
            Text(
                text = "上报设置",
                style = MaterialTheme.typography.subtitle1,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFEDEDED))
                    .padding(16.dp),
                color = Color.Black
            )

            // Same row layout as above: the weighted label pushes the control to the right edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "上报弹窗确认", style = MaterialTheme.typography.body1, modifier = Modifier.weight(1f))
                // The local state flips right away so the switch responds at once, and the same
                // value is saved through a copy of orderSettings.
                Switch(
                    checked = needConfirmReport,
                    onCheckedChange = {
                        needConfirmReport = it
                        viewModel.updateOrderSettings(orderSettings.copy(needConfirmReport = it))
                    }
                )
            }

            // remember has no key here, so a later change to orderSettings.clearReported from
            // elsewhere does not reach this switch while the screen stays composed.
            var clearReported by remember { mutableStateOf(orderSettings.clearReported) }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "清除已上报", style = MaterialTheme.typography.body1, modifier = Modifier.weight(1f))
                // Same flip-then-save pattern as the report-confirm switch.
                Switch(
                    checked = clearReported,
                    onCheckedChange = {
                        clearReported = it
                        viewModel.updateOrderSettings(orderSettings.copy(clearReported = it))
                    }
                )
            }

            // 当前账号推单开关
            Text(
                text = "推单设置",
                style = MaterialTheme.typography.subtitle1,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFEDEDED))
                    .padding(16.dp),
                color = Color.Black
            )

            // This is seeded from mfAccount, again whenever its orderOpen changes, and a null
            // orderOpen counts as off.
            var orderOpen by remember(mfAccount.orderOpen) { mutableStateOf(mfAccount.orderOpen ?: false) }
            // Unlike the switches above, this row writes back through an account status request
            // rather than updateOrderSettings.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "推单开关", style = MaterialTheme.typography.body1, modifier = Modifier.weight(1f))
                // orderOpen is assigned before the launch, so the request gets the new value. If
                // the account later emits a different orderOpen, the keyed remember resets this
                // switch to match the account.
                Switch(
                    checked = orderOpen,
                    onCheckedChange = {
                        orderOpen = it
                        coroutineScope.launch { viewModel.requestChangeOrderStatus(orderOpen) }
                    }
                )
            }

            // 分组 5：其他
            Text(
                text = "其他",
                style = MaterialTheme.typography.subtitle1,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFEDEDED))
                    .padding(16.dp),
                color = Color.Black
            )

            // The weighted Spacer between the two texts pushes the version name to the right edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "版本信息", style = MaterialTheme.typography.body1)
                Spacer(modifier = Modifier.weight(1f))
                // The version text comes from EnvironmentConfig.versionName, not from the view
                // model.
                Text(text = EnvironmentConfig.versionName, style = MaterialTheme.typography.body1)
            }
            // This divider separates the version row from the usage-guide row below.
            Divider(color = Color.LightGray, thickness = 1.dp)

            // 使用说明，整行可点击
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { Browser.openUrl(MFConfig.URL_USE_DIRECTIONS) }
            ) {
                // clickable sits on the outer Box, so a tap anywhere on the full-width row,
                // padding included, opens MFConfig.URL_USE_DIRECTIONS through Browser.openUrl.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "使用说明", style = MaterialTheme.typography.body1)
                    Spacer(modifier = Modifier.weight(1f))
                    // The arrow is only decoration; the tap is handled by the Box.
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = "下一步",
                        tint = Color.Gray
                    )
                }
            }


            // An empty text on the gray section background, with 10dp padding, closes the list
            // with a shaded strip at the bottom.
            Text(
                text = "",
                style = MaterialTheme.typography.subtitle1,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFEDEDED))
                    .padding(10.dp),
            )
  }
    }
}

/**
 * The two equal-weight spacers split the leftover width evenly, which centers the text within the
 * space left beside the navigation icon.
 */
@Composable
internal fun TopAppBarTitle(text: String = "设置") {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(modifier = Modifier.weight(1f))
        Text(text = text, color = Color(0xFF333333))
        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * The icon button calls onBack directly, so the back action is decided by the caller.
 */
@Composable
internal fun TopAppBarNavigation(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = Color.Black
        )
    }
}

/**
 * Emits nothing, so the app bar's actions slot stays empty.
 */
@Composable
private fun TopAppBarActions() {
}
/**
 * SpaceBetween puts the text at the left edge of the 150dp button and the arrow at the right; a
 * null selectedText shows as an empty label.
 */
@Composable
private fun SettingScreenButtonLabel(selectedText: String?) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = selectedText?: "")
        Icon(
            imageVector = Icons.Default.ArrowDropDown,
            contentDescription = "展开下拉"
        )
    }
}
