/*
 * The host's part of the app here, where Robolectric stands in for the device: AppHostRule does
 * what Android does before the first activity (the stand-in servers are reachable, the manifest's
 * content providers are created), and AppHost is the start command of the README. It launches the
 * launcher activity MainActivity, waits until the screen is idle, saves a picture of the whole
 * screen to target/screen.png and prints the texts on it. It taps nothing and holds no app logic.
 */
package stub

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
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
import org.robolectric.annotation.GraphicsMode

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
    @get:Rule(order = 0)
    val host = AppHostRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        ActivityScenario.launch(MainActivity::class.java)
        // the start screen asks the update server at once: give the answer time to arrive
        Thread.sleep(3000)
        compose.waitForIdle()
        val file = File("target/screen.png")
        saveScreen(file)
        println("Screen saved to ${file.absolutePath}; its texts:")
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { root ->
            texts(root).filter { it.isNotBlank() }.forEach { println("  $it") }
        }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.children.flatMap { texts(it) }

    companion object {
        /** Draws every window (a dialog is a window of its own) onto one picture, dialogs centred over a dim layer. */
        fun saveScreen(file: File) {
            val windows = WindowManagerGlobal.getInstance()
            val views = windows.viewRootNames.map { windows.getRootView(it) }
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
