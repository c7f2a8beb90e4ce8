/*
 * Runs the order screen end to end against StubServer. Starting takes the default channel's orders
 * until stopped, while a closed push switch only shows a notice. Reports wait for a confirmation
 * when that is set, copy buttons fill the clipboard, and the top bar leads to statistics and back
 * to login. StubServer hands out free orders in list order, so ids 2025120100001 and 2025120100002
 * come first.
 */
package com.zenreria.mf.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.zenreria.mf.AppTest
import com.zenreria.mf.bean.OrderSettings
import com.zenreria.mf.utils.SettingUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.StubServer

class OrderJobsTest : AppTest() {
    /** Logs in, takes the first order of the default channel and stops. */
    private fun takeOneOrder() {
        login()
        click("开始接单")
        waitFor("订单id: 2025120100001")
        click("停止接单")
    }

    @Test
    fun j5_takesTheChannelsOrdersUntilStopped() {
        login()
        click("开始接单")
        waitFor("订单id: 2025120100001")
        assertTrue(shown("手机号: 13800000001") && shown("充值信息:GD-1-30元") && shown("状态: 未上报"))
        waitFor("订单id: 2025120100002")
        click("停止接单")
        assertTrue(shown("开始接单"))
        // StubServer marks each order it hands out with the taker's app_key. Index 1 is taken, and
        // index 2 is still free 2.5 s later, so the loop has stopped.
        assertEquals("supplier-open", StubServer.data.orders[1].owner)
        Thread.sleep(2500)
        assertNull(StubServer.data.orders[2].owner)
    }

    @Test
    fun j5_aClosedPushSwitchStartsNothing() {
        login("supplier-closed", "closed-secret")
        click("开始接单")
        assertTrue(shown("服务器推单未开启"))
        click("确认")
        Thread.sleep(2500)
        // In the 2.5 s after confirming, no card appears and the first order gets no owner, so
        // nothing was fetched.
        assertFalse(shown("服务器推单未开启") || shown("订单id"))
        assertNull(StubServer.data.orders[0].owner)
    }

    @Test
    fun j6_reportsTheOrderOnceConfirmed() {
        SettingUtils.saveOrderSettings(OrderSettings(clearReported = false))
        takeOneOrder()
        click("上报成功")
        assertTrue(shown("订单2025120100001是否继续上报成功？"))
        // Cancelling leaves the order unreported on screen and on the server, where status stays
        // null until updateStatus stores 8 or 9.
        click("取消")
        Thread.sleep(500)
        assertTrue(shown("状态: 未上报"))
        assertNull(StubServer.data.orders[0].status)

        click("上报成功")
        click("确认")
        waitFor("状态: 已成功")
        assertEquals(9, StubServer.data.orders[0].status)
    }

    @Test
    fun j7_copiesThePhoneNumberAndTheRechargeInfo() {
        takeOneOrder()
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
        // The index picks among tappable nodes with this text: the first copies the phone number
        // and the second the recharge info.
        click("复制", 0)
        assertEquals("13800000001", clipboard.primaryClip!!.getItemAt(0).text.toString())
        click("复制", 1)
        assertEquals("GD-1-30元", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun j8_statisticsShowTheCountsAmountsAndLog() {
        // With needConfirmReport off, the failure report goes out at once with no dialog, and the
        // card then leaves the screen.
        SettingUtils.saveOrderSettings(OrderSettings(needConfirmReport = false))
        takeOneOrder()
        click("上报失败")
        waitGone("订单id")
        click(topBarButtons()[1])

        assertTrue(shown("订单统计信息") && shown("失败订单金额"))
        // One failed 30-yuan order gives one amount of ¥30 and the other of ¥0.
        assertTrue(shown("¥30") && shown("¥0"))
        assertTrue(shown("获取到1个订单"))
        click("确定")
        waitGone("订单统计信息")
    }

    @Test
    fun j11_theBackArrowReturnsToLoginForAnotherAccount() {
        login()
        click("返回")
        waitFor("登录")
        assertFalse(shown("开始接单"))

        type("app_key", "supplier-closed")
        type("app_secret", "closed-secret")
        click("登录")
        waitFor("开始接单")
        click("开始接单")
        assertTrue(shown("服务器推单未开启"))
    }
}
