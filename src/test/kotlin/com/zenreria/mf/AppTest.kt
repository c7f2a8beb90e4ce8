package com.zenreria.mf

import android.app.Application
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenreria.mf.bean.MFAccount
import com.zenreria.mf.bean.OrderSettings
import com.zenreria.mf.config.MFConfig
import com.zenreria.mf.utils.SettingUtils
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.AppHostRule
import stub.StubServer

/** Launches MainActivity as Android does, against fresh stand-in servers and a fresh saved state. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule(order = 0)
    val host = AppHostRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun freshState() {
        SettingUtils.saveAccount(MFAccount())
        SettingUtils.saveOrderSettings(OrderSettings())
        MFConfig.checkUpdateData = null
        StubServer.setUpdateVersion("1.0.0")
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    fun node(text: String): SemanticsNodeInteraction = compose.onNodeWithText(text, substring = true)

    fun shown(text: String) = compose.onAllNodes(androidx.compose.ui.test.hasText(text, substring = true))
        .fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String, seconds: Long = 10) = compose.waitUntil(seconds * 1000) { shown(text) }

    /** Types the account into the login screen and taps 登录, as a user does, then waits for the order screen. */
    fun login(appKey: String = "supplier-open", appSecret: String = "open-secret") {
        launch()
        node("app_key").performTextInput(appKey)
        node("app_secret").performTextInput(appSecret)
        node("登录").performClick()
        waitFor("开始接单")
    }

    /** The action and URL of the next activity the app started (Browser.openUrl), or null. */
    fun openedUrl(): Pair<String?, String?>? =
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity?.let { it.action to it.dataString }
}
