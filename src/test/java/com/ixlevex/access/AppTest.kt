package com.ixlevex.access

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.ixlevex.access.stubs.ApiServer
import java.io.File
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the server stand-in on a free port and points ApiService at it, for one test. */
class StubApi : ExternalResource() {
    val outbox: File = File.createTempFile("outbox", ".txt")
    lateinit var api: ApiServer

    override fun before() {
        api = ApiServer(0, outbox).also { it.server.start() }
        System.setProperty("ixlevex.api", "http://127.0.0.1:${api.server.address.port}/acceso/api")
    }

    override fun after() = api.server.stop(0)
}

/**
 * Applies global snapshot writes (a ScrollState's range, set during layout) from a main-looper handler. In one
 * Robolectric sandbox Compose's own applier, on AndroidUiDispatcher, can stop for good when an earlier test ends
 * with its message pending; a scrolling screen then never gets idle.
 */
class SnapshotApplier : ExternalResource() {
    private var observer: ObserverHandle? = null

    override fun before() {
        Snapshot.sendApplyNotifications()
        val handler = Handler(Looper.getMainLooper())
        observer = Snapshot.registerGlobalWriteObserver { handler.post { Snapshot.sendApplyNotifications() } }
    }

    override fun after() {
        observer?.dispose()
    }
}

/** MainActivity on the stand-in, as a guard uses it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule(order = 0) val snapshots = SnapshotApplier()
    @get:Rule(order = 1) val stub = StubApi()

    // StandardTestDispatcher: code after withContext(Dispatchers.IO) resumes on the main thread, as in the app.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 2) val rule = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    fun waitText(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun click(text: String) = rule.onNodeWithText(text).performClick()

    fun type(label: String, text: String) = rule.onNodeWithText(label).performTextReplacement(text)

    /** Hands a scan's text to the camera stand-in of the screen in view. */
    fun scan(text: String) {
        rule.onNodeWithTag("scan").performTextReplacement(text)
        click("Escanear")
    }
}
