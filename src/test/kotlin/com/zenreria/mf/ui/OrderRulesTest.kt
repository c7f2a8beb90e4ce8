/*
 * Tests the order rules on OrderMainViewModel directly, with no screen. It covers each stop rule,
 * the unreported limit, counting and summing, and reports that get no reply or a refusal.
 * viewModel saves the account and settings and resets StubServer before building the model, so
 * every order starts unowned. take and report wait on the model's state flows.
 */
package com.zenreria.mf.ui

import com.zenreria.mf.AppTest
import com.zenreria.mf.bean.MFAccount
import com.zenreria.mf.bean.MFOrderStatus
import com.zenreria.mf.bean.MFPushOrderResp
import com.zenreria.mf.bean.OrderItem
import com.zenreria.mf.bean.OrderSettings
import com.zenreria.mf.utils.SettingUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.StubServer

/** The rules of the order loop and of reports, on the view model as the order screen uses it. */
class OrderRulesTest : AppTest() {
    private fun viewModel(settings: OrderSettings): OrderMainViewModel {
        SettingUtils.saveAccount(MFAccount(appKey = "supplier-open", appSecret = "open-secret", orderOpen = true))
        SettingUtils.saveOrderSettings(settings)
        StubServer.reset()
        return OrderMainViewModel()
    }

    /** Takes orders until count have come, then stops. */
    private fun OrderMainViewModel.take(count: Int) {
        toggleOrdersTask()
        // The second toggle stops the loop once count orders are listed, so the number of fetches
        // stays bounded.
        waitUntil(10) { orders.value.size >= count }
        toggleOrdersTask()
    }

    private fun OrderMainViewModel.report(index: Int, status: MFOrderStatus) {
        // The id is kept because the index may point at another order once the list changes. The
        // wait finds the order by id until its status is neither null nor REPORT_ING.
        val id = statisticsOrders.value[index].orderData.userOrderId
        reportOrder(statisticsOrders.value[index], "x", status)
        waitUntil(10) { statisticsOrders.value.single { it.orderData.userOrderId == id }.status.let { it != null && it != MFOrderStatus.REPORT_ING } }
    }

    @Test
    fun eachStopRuleEndsTakingOrdersWithItsTip() {
        // Each threshold is low enough that one report on the first order, worth 30, crosses it.
        // The model must then stop itself with a tip naming that rule.
        listOf(
            Triple(OrderSettings(stopBySuccessCount = 1), MFOrderStatus.SUCCESS, "成功订单数"),
            Triple(OrderSettings(stopByFailCount = 1), MFOrderStatus.FAIL, "失败订单数"),
            Triple(OrderSettings(stopBySuccessAmount = 30), MFOrderStatus.SUCCESS, "成功总金额"),
            Triple(OrderSettings(stopByFailAmount = 30), MFOrderStatus.FAIL, "失败总金额"),
        ).forEach { (settings, status, what) ->
            val model = viewModel(settings)
            model.toggleOrdersTask()
            waitUntil(10) { model.orders.value.isNotEmpty() }
            model.report(0, status)
            waitUntil(10) { !model.isRunning.value }
            assertEquals("自动停止：已达到设定$what", model.orderStatistics.value.errorTip)
        }
    }

    @Test
    fun theUnreportedLimitPausesFetchingUntilAnOrderIsReported() {
        val model = viewModel(OrderSettings(orderUnReportCountLimit = 1))
        model.toggleOrdersTask()
        // With a limit of 1, the first unreported order makes the loop wait while isRunning stays
        // true. 2.5 s with still one order shows that fetching paused.
        waitUntil(10) { model.orderStatistics.value.errorTip == "等待上报：已达到设定未上报订单数" }
        Thread.sleep(2500)
        assertEquals(1, model.statisticsOrders.value.size)
        assertTrue(model.isRunning.value)

        model.report(0, MFOrderStatus.SUCCESS)
        // The report frees the slot, so the next fetch adds a second order.
        waitUntil(10) { model.statisticsOrders.value.size == 2 }
        model.toggleOrdersTask()
    }

    @Test
    fun reportsAreCountedAndSummedAndClearReportedDropsTheirCards() {
        val model = viewModel(OrderSettings(maxOrderCount = 3, clearReported = true))
        model.take(3)
        model.report(0, MFOrderStatus.SUCCESS)
        model.report(1, MFOrderStatus.SUCCESS)
        model.report(2, MFOrderStatus.FAIL)

        val statistics = model.orderStatistics.value
        // The list reads total, success, failed, unreported: three taken, two successes, one
        // failure, none left.
        assertEquals(listOf(3, 2, 1, 0), with(statistics) { listOf(totalOrders, successOrders, failedOrders, unreportedOrders) })
        assertEquals(30 + 50, statistics.successAmount)
        assertEquals(100, statistics.failedAmount)
        // clearReported true drops every reported card, while the second model, with it off, keeps
        // its card marked FAIL.
        assertTrue(model.orders.value.isEmpty())

        val keeping = viewModel(OrderSettings(clearReported = false))
        keeping.take(1)
        keeping.report(0, MFOrderStatus.FAIL)
        assertEquals(MFOrderStatus.FAIL, keeping.orders.value.single().status)
    }

    @Test
    fun aReportWithoutReplyIsAnErrorAndARefusedOneStaysReporting() {
        val model = viewModel(OrderSettings(clearReported = false))
        model.take(1)
        // With answering false, StubServer closes the connection with no reply. The test expects
        // ERROR and one errorOrders.
        StubServer.answering = false
        model.report(0, MFOrderStatus.SUCCESS)
        assertEquals(MFOrderStatus.ERROR, model.orders.value.single().status)
        assertEquals(1, model.orderStatistics.value.errorOrders)

        StubServer.answering = true
        // Another owner makes updateStatus answer 1004. The order then stays REPORT_ING and adds
        // no success.
        StubServer.data.orders[0].owner = "someone-else"
        model.reportOrder(model.orders.value.single(), "x", MFOrderStatus.SUCCESS)
        Thread.sleep(1500)
        assertEquals(MFOrderStatus.REPORT_ING, model.orders.value.single().status)
        assertEquals(0, model.orderStatistics.value.successOrders)
    }

    @Test
    fun anOrderCountsAsReportedOnceItHasAnAnswer() {
        val items = listOf(null, MFOrderStatus.REPORT_ING, MFOrderStatus.SUCCESS, MFOrderStatus.FAIL, MFOrderStatus.ERROR)
            .map { OrderItem(MFPushOrderResp(), it) }
        assertEquals(listOf("未上报", "上报中", "已成功", "已失败", "异常"), items.map { it.statusTip })
        // isReported is true for REPORT_ING, SUCCESS and FAIL, and false for null and ERROR.
        assertEquals(listOf(false, true, true, true, false), items.map { it.isReported })
    }

    @Test
    fun theLogKeepsTheLastThreeLines() {
        val model = viewModel(OrderSettings())
        (1..4).forEach { model.appendOrderLog("line $it") }
        // Four appends keep only the newest three, oldest first, and appending does not start the
        // loop.
        assertEquals(listOf("line 2", "line 3", "line 4"), model.orderStatistics.value.orderLogs)
        assertFalse(model.isRunning.value)
    }
}
