/*
 * The host's part of the app here, where Robolectric stands in for the device: AppHostRule does
 * what Android does before the first activity (the stand-in servers are reachable, the manifest's
 * content providers are created), and AppHost is the start command of the README. It launches the
 * launcher activity MainActivity, waits until the screen is idle, saves a picture of the whole
 * screen to target/screen.png and prints the texts on it. It taps nothing and holds no app logic.
 * Its companion lets the device's time pass (idle) and reads the screen as accessibility does.
 */
package stub

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenreria.mf.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

class AppHostRule : ExternalResource() {
    override fun before() {
        StubServer.start()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        app.packageManager.getPackageInfo(app.packageName, flags).providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @get:Rule
    val host = AppHostRule()

    @Test
    fun start() {
        ActivityScenario.launch(MainActivity::class.java)
        // the start screen asks the update server at once: give the answer time to arrive
        repeat(30) {
            Thread.sleep(100)
            idle()
        }
        val file = File("target/screen.png")
        saveScreen(file)
        println("Screen saved to ${file.absolutePath}; its texts:")
        screenNodes().flatMap { texts(it) }.filter { it.isNotBlank() }.forEach { println("  $it") }
    }

    companion object {
        /**
         * Lets 100 ms pass on the main thread, running what is due. Frames come as the clock moves on,
         * as on a device, so that an animation ends instead of taking every frame at one instant.
         */
        fun idle() {
            ShadowChoreographer.setPaused(true)
            repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
            ShadowChoreographer.setPaused(false)
        }

        private fun windows(): List<View> = WindowManagerGlobal.getInstance().let { windows ->
            windows.viewRootNames.map { windows.getRootView(it) }
        }

        private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
            is ViewRootForTest -> listOf(view)
            is ViewGroup -> view.children.flatMap { composeRoots(it) }.toList()
            else -> emptyList()
        }

        /** The semantics nodes on the screen, merged as accessibility sees them, of every window (dialogs too). */
        fun screenNodes(): List<SemanticsNode> =
            windows().flatMap { composeRoots(it) }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

        /** A node's texts: its text, its field's text and its content description. */
        fun texts(node: SemanticsNode): List<String> = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

        /** Draws every window (a dialog is a window of its own) onto one picture, dialogs centred over a dim layer. */
        fun saveScreen(file: File) {
            val views = windows()
            val screen = views.first()
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            views.forEachIndexed { index, view ->
                canvas.save()
                if (index > 0) {
                    canvas.drawColor(0x99000000.toInt())
                    canvas.translate((screen.width - view.width) / 2f, (screen.height - view.height) / 2f)
                }
                view.draw(canvas)
                canvas.restore()
            }
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
