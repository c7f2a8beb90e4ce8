/*
 * Runs a repeating order-fetch loop for a screen and keeps the order lists and running totals it
 * shows. A background coroutine checks stop limits held in OrderStatistics, then requests new
 * orders at a fixed interval and appends them to two lists. orders is the displayed list, which
 * reportOrder may shrink when clearReported is set, while statisticsOrders keeps every fetched
 * order and is the source for every recounted total. reportOrder marks an order REPORT_ING in both
 * lists, sends the report, then writes the final status and recounts success, fail, error and
 * unreported figures. startOrdersTask copies the limits once, so settings loaded by
 * reloadAllSettings take effect on the next start.
 */
package com.zenreria.mf.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenreria.mf.bean.MFAccount
import com.zenreria.mf.bean.MFOrderStatus
import com.zenreria.mf.bean.MFReportOrderData
import com.zenreria.mf.bean.OrderItem
import com.zenreria.mf.bean.OrderSettings
import com.zenreria.mf.service.MFRequest
import com.zenreria.mf.ui.component.OrderStatistics
import com.zenreria.mf.utils.CommonUtil
import com.zenreria.mf.utils.SettingUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlin.math.abs

class OrderMainViewModel : ViewModel() {
    // 使用 MutableStateFlow 来持有订单列表
    private val _statisticsOrders = MutableStateFlow<List<OrderItem>>(emptyList())
    /**
     * Holds every order fetched since the last clearOrders and is never filtered by clearReported,
     * so counts taken from it include orders already reported.
     */
    val statisticsOrders: StateFlow<List<OrderItem>> = _statisticsOrders

    private val _orders = MutableStateFlow<List<OrderItem>>(emptyList())
    /**
     * Holds the orders shown to the user; reportOrder removes an order from this list only when
     * clearReported is on.
     */
    val orders: StateFlow<List<OrderItem>> = _orders

    /**
     * Falls back to a default OrderSettings when nothing is stored; lazy defers reading storage
     * until first access.
     */
    private val _mfOrderSettings: MutableStateFlow<OrderSettings> by lazy{ MutableStateFlow(SettingUtils.loadOrderSettings() ?: OrderSettings()) }
    val mfOrderSettings: StateFlow<OrderSettings> by lazy { _mfOrderSettings }

    private val _mfAccount: MutableStateFlow<MFAccount> by lazy{ MutableStateFlow(SettingUtils.loadAccount() ?: MFAccount()) }
    val mfAccount: StateFlow<MFAccount> by lazy { _mfAccount }

    private val _orderStatistics: MutableStateFlow<OrderStatistics> by lazy { MutableStateFlow(OrderStatistics()) }
    val orderStatistics: StateFlow<OrderStatistics> by lazy { _orderStatistics }

    // 用于控制任务是否正在执行
    private val _isRunning = MutableStateFlow(false)
    val isRunning: StateFlow<Boolean> = _isRunning
    /**
     * Starts as an empty job, so stopOrdersTask can call cancel before any task has been started.
     */
    private var taskJob: Job = viewModelScope.launch {}

    fun toggleOrdersTask() {
        if (_isRunning.value) {
            stopOrdersTask()
        } else {
            startOrdersTask()
        }
    }

    private fun startOrdersTask() {
        _isRunning.value = true

        // Two seconds are added to the configured interval, and abs keeps the delay non-negative:
        // 5 gives 7000 ms, 0 gives 2000 ms, and -5 gives abs(-3) = 3000 ms.
        val delayMillis = abs(mfOrderSettings.value.orderIntervalSeconds + 2) * 1000L
        // The limits are copied once here, so edits to the settings apply only after the task is
        // stopped and started again.
        val orderUnReportCountLimit = mfOrderSettings.value.orderUnReportCountLimit
        val stopBySuccessCount = mfOrderSettings.value.stopBySuccessCount
        val stopByFailCount = mfOrderSettings.value.stopByFailCount
        val stopBySuccessAmount = mfOrderSettings.value.stopBySuccessAmount
        val stopByFailAmount = mfOrderSettings.value.stopByFailAmount

        // 启动新的 Job，使其在循环中检查 _isRunning
        taskJob =  viewModelScope.launch(Dispatchers.Default) {
            // The loop ends when _isRunning is cleared, either by stopOrdersTask from the UI or by
            // one of the limit checks below.
            while (_isRunning.value) {
                //判断是否达到设定成功和失败数或成功和失败总额
                val successOrders = orderStatistics.value.successOrders
                // A limit of zero or less turns the check off; with stopBySuccessCount 10 the task
                // stops once the statistics report 10 successful orders. These counts are updated
                // by reportOrder, so they change only when orders are reported.
                if (stopBySuccessCount > 0 && successOrders > 0 && successOrders >= stopBySuccessCount){
                    println("stopBySuccessCount stop")
                    updateErrorTip("自动停止：已达到设定成功订单数")
                    // stopOrdersTask cancels this same job; break leaves the loop at once instead
                    // of waiting for the cancellation to take effect at the next suspension point.
                    stopOrdersTask()
                    break
                }
                val failedOrders = orderStatistics.value.failedOrders
                if (stopByFailCount > 0 && failedOrders > 0 && failedOrders >= stopByFailCount){
                    println("stopByFailCount stop")
                    updateErrorTip("自动停止：已达到设定失败订单数")
                    stopOrdersTask()
                    break
                }

                val successAmount = orderStatistics.value.successAmount
                if (stopBySuccessAmount > 0 && successAmount > 0 && successAmount >= stopBySuccessAmount){
                    println("stopBySuccessAmount stop")
                    updateErrorTip("自动停止：已达到设定成功总金额")
                    stopOrdersTask()
                    break
                }
                val failedAmount = orderStatistics.value.failedAmount
                if (stopByFailAmount > 0 && failedAmount > 0 && failedAmount >= stopByFailAmount){
                    println("stopByFailAmount stop")
                    updateErrorTip("自动停止：已达到设定失败总金额")
                    stopOrdersTask()
                    break
                }

                //判断是否因未上报订单过多而暂停拉单
                if (orderUnReportCountLimit > 0){
                    val countByNotReported = statisticsOrders.value.count { order -> !order.isReported }
                    val isPauseReportBeforeFetch = countByNotReported >= orderUnReportCountLimit
                    if (isPauseReportBeforeFetch) {
                        updateErrorTip("等待上报：已达到设定未上报订单数")
                        delay(2000)
                        continue
                    }
                }

                // 执行拉单
                fetchNewOrder()

                delay(delayMillis)
            }
        }
    }

    private fun stopOrdersTask() {
        // 停止任务
        _isRunning.value = false
        taskJob.cancel()
    }

    private fun fetchNewOrder() {
        // The request runs in a separate scope rather than as a child of taskJob, so cancelling
        // the task does not cancel a fetch already in progress.
        CoroutineScope(Dispatchers.Default).launch {
            val response = MFRequest.getUserNeedRechargeOrders(mfAccount.value, mfOrderSettings.value.channelId, mfOrderSettings.value.maxOrderCount)
            //新添加的订单
            response?.data?.takeIf { it.isNotEmpty() }?.let {
                val newOrders = OrderItem.transOrderItemList(it)
                _orders.update { it + newOrders }
                _statisticsOrders.update { it + newOrders }
                updateTotalOrders(statisticsOrders.value.size)
                updateUnreportedOrders(statisticsOrders.value.count { !it.isReported })
            }
            //添加日志
            var orderLog: String = ""
            if (response != null && response.message?.isNotEmpty() == true) {
                val time = Clock.System.now()
                orderLog =
                    CommonUtil.formatTimestamp(response.stime?.toLong() ?: time.epochSeconds)
                if (!response.isSuccess){
                    orderLog += " "+response.message
                } else {
                    orderLog += " "+response.message
                }
                appendOrderLog(orderLog)
            }
        }
    }

    /**
     * The statistics are replaced with a default object rather than reset field by field; a
     * running task keeps going.
     */
    fun clearOrders() {
        _orderStatistics.value = OrderStatistics()
        _orders.value = emptyList()
        _statisticsOrders.value = emptyList()
    }

    /**
     * Unlike the settings, a missing stored account leaves the current account in place instead of
     * resetting it.
     */
    fun reloadAllSettings() {
        viewModelScope.launch(Dispatchers.Default) {
            _mfOrderSettings.value = SettingUtils.loadOrderSettings() ?: OrderSettings()
            SettingUtils.loadAccount()?.let {
                _mfAccount.value = it
            }
        }
    }

    /**
     * The order is marked REPORT_ING in both lists before the request, so the UI shows the report
     * as pending; the final status depends on the response.
     */
    fun reportOrder(order: OrderItem, message: String, orderStatus: MFOrderStatus) {
        CoroutineScope(Dispatchers.Default).launch {
            updateOrderItemStatus(
                orderList = _orders,
                userOrderId = order.orderData.userOrderId!!,
                orderStatus = MFOrderStatus.REPORT_ING
            )
            updateOrderItemStatus(
                orderList = _statisticsOrders,
                userOrderId = order.orderData.userOrderId,
                orderStatus = MFOrderStatus.REPORT_ING
            )
            val response = MFRequest.reportOrder(
                mfAccount.value,
                MFReportOrderData(order.orderData.userOrderId, message, orderStatus.status)
            )

            // There are three outcomes: true applies the requested status, false leaves the order
            // marked REPORT_ING, and a null response marks it ERROR.
            val success: Boolean? = response?.isSuccess
            when (success){
                true -> {
                    //若设置清除已报，则将当前订单移除
                    if (_mfOrderSettings.value.clearReported){
                        // The removal runs before the status update, so the update below finds no
                        // match in _orders and changes only statisticsOrders.
                        _orders.update { list -> list.filter { it.orderData.userOrderId != order.orderData.userOrderId } }
                    }
                    updateOrderItemStatus(_orders, order.orderData.userOrderId, orderStatus)
                    updateOrderItemStatus(_statisticsOrders, order.orderData.userOrderId, orderStatus)
                    if (orderStatus == MFOrderStatus.SUCCESS) {
                        // Totals are recounted over the whole statisticsOrders list rather than
                        // incremented, so reporting the same order twice is not counted twice; two
                        // SUCCESS orders of 50 and 30 give a count of 2 and an amount of 80, and
                        // an order with no datas or amount adds 0.
                        val listBySuccess = statisticsOrders.value.filter { order -> order.status == MFOrderStatus.SUCCESS }
                        val successSize = listBySuccess.size
                        var successAmount = 0
                        listBySuccess.forEach {
                            successAmount += it.orderData.datas?.amount?.toInt() ?: 0
                        }
                        println("successSize:"+successSize+"   successAmount:"+successAmount)
                        updateSuccessOrders(successSize)
                        updateSuccessAmount(successAmount)
                    } else if (orderStatus == MFOrderStatus.FAIL){
                        val listByFail = statisticsOrders.value.filter { order -> order.status == MFOrderStatus.FAIL }
                        val failSize = listByFail.size
                        var failAmount = 0
                        listByFail.forEach {
                            failAmount += it.orderData.datas?.amount?.toInt() ?: 0
                        }
                        updateFailedOrders(failSize)
                        updateFailedAmount(failAmount)
                    }
                    println("orderStatistics:"+orderStatistics.value)
                }
                false -> {
                }
                null -> {
                    updateOrderItemStatus(_orders, order.orderData.userOrderId, MFOrderStatus.ERROR)
                    updateOrderItemStatus(_statisticsOrders, order.orderData.userOrderId, MFOrderStatus.ERROR)
                    // The error count is likewise recounted over statisticsOrders after the status
                    // change.
                    updateErrorOrders(statisticsOrders.value.count { it.status == MFOrderStatus.ERROR })
                }
            }
            // This runs for every outcome, so the unreported count is refreshed even when the
            // report failed.
            updateUnreportedOrders(statisticsOrders.value.count { !it.isReported })
        }
    }

    /**
     * Matching items are replaced with copies that carry the new status; every item sharing the
     * userOrderId changes, and a list with no match keeps the same contents.
     */
    private fun updateOrderItemStatus(orderList: MutableStateFlow<List<OrderItem>>, userOrderId: String, orderStatus: MFOrderStatus) {
        orderList.update { list -> list.map {
            if (it.orderData.userOrderId == userOrderId) {
                it.copy(status = orderStatus)
            } else {
                it
            }
        } }
    }

    /**
     * Each updater atomically copies the whole statistics object and replaces a single field.
     */
    fun updateTotalOrders(newValue: Int) {
        _orderStatistics.update { it.copy(totalOrders = newValue) }
    }
    fun updateSuccessOrders(newValue: Int) {
        _orderStatistics.update { it.copy(successOrders = newValue) }
    }
    fun updateFailedOrders(newValue: Int) {
        _orderStatistics.update { it.copy(failedOrders = newValue) }
    }
    fun updateErrorOrders(newValue: Int) {
        _orderStatistics.update { it.copy(errorOrders = newValue) }
    }
    fun updateUnreportedOrders(newValue: Int) {
        _orderStatistics.update { it.copy(unreportedOrders = newValue) }
    }

    fun updateSuccessAmount(newValue: Int) {
        _orderStatistics.update { it.copy(successAmount = newValue) }
    }

    fun updateFailedAmount(newValue: Int) {
        _orderStatistics.update { it.copy(failedAmount = newValue) }
    }


    /**
     * The tip stays in the statistics until a later tip overwrites it or clearOrders replaces the
     * statistics object.
     */
    fun updateErrorTip(newValue: String) {
        _orderStatistics.update { it.copy(errorTip = newValue) }
    }

    /**
     * Keeps at most three entries: when three are present the oldest is dropped before the new one
     * is added, so a fourth log leaves entries 2, 3 and 4.
     */
    fun appendOrderLog(newLog: String) {
        _orderStatistics.update { statistics ->
            val currentLogs = statistics.orderLogs.toMutableList()
            if (currentLogs.size >= 3) {
                currentLogs.removeAt(0)
            }
            currentLogs.add(newLog)
            statistics.copy(orderLogs = currentLogs)
        }
    }
}
