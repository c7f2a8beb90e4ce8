/*
 * Drives the settings screen. A change is saved through SettingUtils at once, shapes the next
 * order run and survives recreating the activity. Numeric fields are clamped before saving, and
 * the push switch reads and writes the account status on StubServer. It also checks the exit
 * dialog on system back and MFConfig's channel fallback.
 */
package com.zenreria.mf.ui

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.lifecycle.Lifecycle
import androidx.test.espresso.Espresso
import com.zenreria.mf.AppTest
import com.zenreria.mf.config.MFConfig
import com.zenreria.mf.config.OrderChannel
import com.zenreria.mf.utils.SettingUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.StubServer

class SettingJobsTest : AppTest() {
    private fun openSettings() {
        // Index 2 of the top bar buttons is settings. Waiting for the settings title makes later
        // lookups see the new screen.
        click(topBarButtons()[2])
        waitFor("接单设置")
    }

    private fun switchOf(label: String) = inRowOf(label, SemanticsProperties.ToggleableState)

    private fun saved() = SettingUtils.loadOrderSettings()!!

    @Test
    fun j9_settingsAreSavedAtOnceUsedOnReturnAndKeptOverARestart() {
        login()
        openSettings()
        // Tapping the current channel lists the channels, and choosing one saves its channelId
        // straight away.
        click("官方推单")
        assertTrue(shown("活动推单") && shown("PDD推单"))
        click("活动推单")
        assertEquals(OrderChannel.CHANNEL_2.channelId, saved().channelId)
        type("单次接单量", "2")
        click(switchOf("上报弹窗确认"))
        assertFalse(saved().needConfirmReport)
        assertTrue(shown("1.0.0"))
        click("使用说明")
        assertEquals(Intent.ACTION_VIEW to MFConfig.URL_USE_DIRECTIONS, openedUrl())

        click("返回")
        click("开始接单")
        // Orders now come from the chosen channel, whose ids begin with 20251202.
        waitFor("订单id: 2025120200002")
        assertTrue(shown("订单id: 2025120200001"))
        // While orders are being taken, the settings button is disabled.
        assertTrue(SemanticsProperties.Disabled in topBarButtons()[2].config)
        click("停止接单")

        // Recreating returns to login, and the saved channel, count and switch must show again in
        // settings.
        scenario.recreate()
        click("登录")
        waitFor("开始接单")
        openSettings()
        assertTrue(shown("活动推单"))
        assertEquals("2", fieldText("单次接单量"))
        assertEquals(ToggleableState.Off, switchOf("上报弹窗确认").config[SemanticsProperties.ToggleableState])
    }

    @Test
    fun numbersAreClampedAndTextThatIsNoNumberIsNotSaved() {
        login()
        openSettings()
        type("单次接单量", "25")
        // The field keeps the typed text while the saved value is clamped to 1..10: 25 saves 10
        // and 0 saves 1.
        assertEquals("25", fieldText("单次接单量"))
        assertEquals(10, saved().maxOrderCount)
        type("单次接单量", "0")
        assertEquals(1, saved().maxOrderCount)
        // Text that is no number changes the field but keeps the last saved 1.
        type("单次接单量", "abc")
        assertEquals("abc", fieldText("单次接单量"))
        assertEquals(1, saved().maxOrderCount)
        type("接单间隔（秒）", "7")
        // A negative amount saves as 0.
        type("失败订单总金额", "-5")
        assertEquals(7, saved().orderIntervalSeconds)
        assertEquals(0, saved().stopByFailAmount)
    }

    @Test
    fun j10_thePushSwitchIsReadFromAndWrittenToTheServer() {
        login("supplier-closed", "closed-secret")
        openSettings()
        click(switchOf("推单开关"))
        waitUntil(10) { SettingUtils.loadAccount()!!.orderOpen == true }
        // Switching on writes status 1 for this account on the server and saves orderOpen true.
        assertEquals(1, StubServer.data.accounts[1].status)
        click("返回")
        click("开始接单")
        waitFor("订单id")
        click("停止接单")

        // closed on the server meanwhile: entering settings reads it, and taking orders is refused
        StubServer.data.accounts[1].status = 2
        openSettings()
        waitUntil(10) { SettingUtils.loadAccount()!!.orderOpen == false }
        waitUntil(10) { switchOf("推单开关").config[SemanticsProperties.ToggleableState] == ToggleableState.Off }
        click("返回")
        click("开始接单")
        assertTrue(shown("服务器推单未开启"))
    }

    @Test
    fun j12_systemBackAsksBeforeExiting() {
        launch()
        Espresso.pressBack()
        assertTrue(shown("退出") && shown("确定退出吗？"))
        click("取消")
        waitGone("确定退出吗？")
        // Cancel keeps the activity resumed; only confirming finishes it.
        assertEquals(Lifecycle.State.RESUMED, scenario.state)

        lateinit var activity: Activity
        scenario.onActivity { activity = it }
        Espresso.pressBack()
        click("确定")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anUnknownChannelFallsBackToTheFirst() {
        assertEquals(OrderChannel.CHANNEL_3, MFConfig.getOrderChannel(1109))
        // 9999 matches no channel, so the first one is returned, with isRelease false as well.
        assertEquals(OrderChannel.CHANNEL_1, MFConfig.getOrderChannel(9999))
        assertEquals(OrderChannel.CHANNEL_1, MFConfig.getOrderChannel(9999, isRelease = false))
    }
}
