package com.zenreria.mf

import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenreria.mf.bean.MFAccount
import com.zenreria.mf.bean.OrderSettings
import com.zenreria.mf.config.MFConfig
import com.zenreria.mf.utils.SettingUtils
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.AppHost
import stub.AppHostRule
import stub.StubServer
import kotlin.math.abs

/**
 * Launches MainActivity as Android does, against fresh stand-in servers and a fresh saved state, and
 * drives it as a user does: through what the screen shows, its taps and its fields' text.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val host = AppHostRule()

    lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun freshState() {
        SettingUtils.saveAccount(MFAccount())
        SettingUtils.saveOrderSettings(OrderSettings())
        MFConfig.checkUpdateData = null
        StubServer.setUpdateVersion("1.0.0")
    }

    @After
    fun closeActivity() {
        if (::scenario.isInitialized) scenario.close()
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        AppHost.idle()
    }

    /** The nodes on screen whose text (or field text, or description) contains text. */
    fun find(text: String): List<SemanticsNode> {
        AppHost.idle()
        return AppHost.screenNodes().filter { node -> AppHost.texts(node).any { it.contains(text) } }
    }

    fun shown(text: String) = find(text).isNotEmpty()

    fun click(node: SemanticsNode) {
        assertFalse("tapped a disabled control", SemanticsProperties.Disabled in node.config)
        node.config[SemanticsActions.OnClick].action!!()
        AppHost.idle()
    }

    fun click(text: String, index: Int = 0) = click(find(text).filter { SemanticsActions.OnClick in it.config }[index])

    /** The control that has key and stands in the row of label (a field's own label is in its node). */
    fun inRowOf(label: String, key: SemanticsPropertyKey<*>): SemanticsNode {
        // unclipped, so that rows scrolled out of sight keep their places
        fun SemanticsNode.middle() = positionInRoot.y + size.height / 2f
        val row = find(label).first().middle()
        return AppHost.screenNodes().filter { key in it.config }.minBy { abs(it.middle() - row) }
    }

    /** Replaces the text of the field labelled label. */
    fun type(label: String, text: String) {
        inRowOf(label, SemanticsActions.SetText).config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        AppHost.idle()
    }

    fun fieldText(label: String) = inRowOf(label, SemanticsProperties.EditableText).config[SemanticsProperties.EditableText].text

    fun waitFor(text: String, seconds: Long = 10) = waitUntil(seconds) { shown(text) }

    fun waitGone(text: String) = waitUntil(5) { !shown(text) }

    fun waitUntil(seconds: Long, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "still waiting after $seconds s" }
            Thread.sleep(50)
            AppHost.idle()
        }
    }

    /** The top bar's buttons of the order screen: 0 back, 1 statistics, 2 settings. */
    fun topBarButtons() = AppHost.screenNodes().filter { node ->
        SemanticsActions.OnClick in node.config && node.parent!!.children.any { AppHost.texts(it).contains("MF接单") }
    }

    /** Types the account into the login screen and taps 登录, as a user does, then waits for the order screen. */
    fun login(appKey: String = "supplier-open", appSecret: String = "open-secret") {
        launch()
        type("app_key", appKey)
        type("app_secret", appSecret)
        click("登录")
        waitFor("开始接单")
    }

    /** The action and URL of the next activity the app started (Browser.openUrl), or null. */
    fun openedUrl(): Pair<String?, String?>? =
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity?.let { it.action to it.dataString }
}
