/*
 * Drives the login screen as a user does. The saved account fills the fields, and empty or
 * rejected credentials keep the screen. A good login saves the account with the server's switch,
 * and the update and guide links open as VIEW intents. The last test calls MFRequest directly to
 * see which StubServer replies yield a switch state.
 */
package com.zenreria.mf.ui

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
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
import stub.AppHost
import stub.StubServer

class LoginJobsTest : AppTest() {
    /** The clear icons: a tappable node inside a text field. */
    private fun clearIcons() = AppHost.screenNodes().filter {
        // A clear icon's parent accepts SetText, so only tappable nodes inside a field count.
        SemanticsActions.OnClick in it.config && it.parent?.config?.contains(SemanticsActions.SetText) == true
    }

    @Test
    fun j1_startShowsTheLoginScreenFilledWithTheSavedAccount() {
        SettingUtils.saveAccount(MFAccount(appKey = "supplier-open", appSecret = "open-secret"))
        launch()

        assertTrue(shown("登录") && shown("使用说明"))
        assertEquals("supplier-open", fieldText("app_key"))
        assertEquals("open-secret", fieldText("app_secret"))
        // each filled field has a clear icon that empties it, and then leaves with the text
        assertEquals(2, clearIcons().size)
        click(clearIcons()[0])
        assertEquals("", fieldText("app_key"))
        assertEquals(1, clearIcons().size)
    }

    @Test
    fun j2_logsInAndSavesTheAccountWithTheServersSwitch() {
        login()

        val saved = SettingUtils.loadAccount()!!
        assertEquals("supplier-open", saved.appKey)
        // orderOpen true mirrors the switch that StubServer reported for this account.
        assertEquals(true, saved.orderOpen)
    }

    @Test
    fun j2_emptyFieldsAndAWrongSecretShowTheirErrorAndStay() {
        launch()
        // Each press reports the first missing field; the appSecret message shows only once
        // app_key is filled.
        click("登录")
        assertTrue(shown("appKey不能为空"))
        type("app_key", "supplier-open")
        click("登录")
        assertTrue(shown("appSecret不能为空"))
        type("app_secret", "wrong")
        click("登录")
        waitFor("登录失败")
        assertFalse(shown("开始接单"))
    }

    @Test
    fun j3_aNewerVersionOffersTheUpdateWhichOpensItsUrl() {
        StubServer.setUpdateVersion("1.0.1")
        launch()
        waitFor("发现新版本")
        Espresso.pressBack()
        waitGone("发现新版本")

        // Clearing the cached reply makes the recreated activity's dialog come from a new check.
        MFConfig.checkUpdateData = null
        scenario.recreate()
        waitFor("发现新版本")
        click("去更新")
        // The expected URL carries the offered version 1.0.1, and the dialog closes after the tap.
        assertEquals(Intent.ACTION_VIEW to "http://update.example/download/app-1.0.1.apk", openedUrl())
        waitGone("发现新版本")
    }

    @Test
    fun j3_theSameVersionOffersNothing() {
        launch()
        // Two seconds give the reply time to arrive; an equal version must leave checkUpdateData
        // null.
        Thread.sleep(2000)
        assertFalse(shown("发现新版本"))
        assertNull(MFConfig.checkUpdateData)
    }

    @Test
    fun j4_usageGuideOpensInTheBrowser() {
        launch()
        click("使用说明")
        assertEquals(Intent.ACTION_VIEW to MFConfig.URL_USE_DIRECTIONS, openedUrl())
    }

    @Test
    fun switchStateNeedsTheSuccessReplyAndAKnownStatus() = runBlocking {
        assertEquals(true, MFRequest.getSupplyGoodManageSwitch(MFAccount(appKey = "supplier-open", appSecret = "open-secret")))
        assertEquals(false, MFRequest.getSupplyGoodManageSwitch(MFAccount(appKey = "supplier-closed", appSecret = "closed-secret")))
        // A wrong secret fails StubServer's sign check with code 1002, so there is no success
        // reply and the result is null.
        assertNull(MFRequest.getSupplyGoodManageSwitch(MFAccount(appKey = "supplier-open", appSecret = "wrong")))
        // Status 3 is neither the open 1 nor the closed 2, so a successful reply still gives null.
        StubServer.data.accounts[0].status = 3
        assertNull(MFRequest.getSupplyGoodManageSwitch(MFAccount(appKey = "supplier-open", appSecret = "open-secret")))
    }
}
