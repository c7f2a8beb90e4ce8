package com.zenreria.mf.ui

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import com.zenreria.mf.AppTest
import com.zenreria.mf.bean.MFAccount
import com.zenreria.mf.config.MFConfig
import com.zenreria.mf.service.MFRequest
import com.zenreria.mf.utils.SettingUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.StubServer

class LoginJobsTest : AppTest() {
    private fun fieldText(label: String) =
        node(label).fetchSemanticsNode().config[SemanticsProperties.EditableText].text

    @Test
    fun j1_startShowsTheLoginScreenFilledWithTheSavedAccount() {
        SettingUtils.saveAccount(MFAccount(appKey = "supplier-open", appSecret = "open-secret"))
        launch()

        assertTrue(shown("登录") && shown("使用说明"))
        assertEquals("supplier-open", fieldText("app_key"))
        assertEquals("open-secret", fieldText("app_secret"))
        // each filled field has a clear icon that empties it, and then leaves with the text
        val clear = compose.onAllNodes(hasClickAction() and hasParent(hasSetTextAction()), useUnmergedTree = true)
        clear.assertCountEquals(2)
        clear[0].performClick()
        assertEquals("", fieldText("app_key"))
        clear.assertCountEquals(1)
    }

    @Test
    fun j2_logsInAndSavesTheAccountWithTheServersSwitch() {
        login()

        val saved = SettingUtils.loadAccount()!!
        assertEquals("supplier-open", saved.appKey)
        assertEquals(true, saved.orderOpen)
    }

    @Test
    fun j2_emptyFieldsAndAWrongSecretShowTheirErrorAndStay() {
        launch()
        node("登录").performClick()
        assertTrue(shown("appKey不能为空"))
        node("app_key").performTextInput("supplier-open")
        node("登录").performClick()
        assertTrue(shown("appSecret不能为空"))
        node("app_secret").performTextInput("wrong")
        node("登录").performClick()
        waitFor("登录失败")
        assertFalse(shown("开始接单"))
    }

    @Test
    fun j3_aNewerVersionOffersTheUpdateWhichOpensItsUrl() {
        StubServer.setUpdateVersion("1.0.1")
        launch()
        waitFor("发现新版本")
        Espresso.pressBack()
        compose.waitForIdle()
        assertFalse(shown("发现新版本"))

        MFConfig.checkUpdateData = null
        scenario.recreate()
        waitFor("发现新版本")
        node("去更新").performClick()
        assertEquals(Intent.ACTION_VIEW to "http://update.example/download/app-1.0.1.apk", openedUrl())
        assertFalse(shown("发现新版本"))
    }

    @Test
    fun j3_theSameVersionOffersNothing() {
        launch()
        Thread.sleep(2000)
        compose.waitForIdle()
        assertFalse(shown("发现新版本"))
        assertNull(MFConfig.checkUpdateData)
    }

    @Test
    fun j4_usageGuideOpensInTheBrowser() {
        launch()
        node("使用说明").performClick()
        assertEquals(Intent.ACTION_VIEW to MFConfig.URL_USE_DIRECTIONS, openedUrl())
    }

    @Test
    fun switchStateNeedsTheSuccessReplyAndAKnownStatus() = runBlocking {
        assertEquals(true, MFRequest.getSupplyGoodManageSwitch(MFAccount(appKey = "supplier-open", appSecret = "open-secret")))
        assertEquals(false, MFRequest.getSupplyGoodManageSwitch(MFAccount(appKey = "supplier-closed", appSecret = "closed-secret")))
        assertNull(MFRequest.getSupplyGoodManageSwitch(MFAccount(appKey = "supplier-open", appSecret = "wrong")))
        StubServer.data.accounts[0].status = 3
        assertNull(MFRequest.getSupplyGoodManageSwitch(MFAccount(appKey = "supplier-open", appSecret = "open-secret")))
    }
}
