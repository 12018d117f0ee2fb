package com.mirenia.solon

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import schoolapi.SchoolApiServer

/** Launches MainActivity as the device does, against the school API stand-in of stubs/. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    companion object {
        // Started before anything reads global, so its API base points here.
        val api: SchoolApiServer by lazy {
            SchoolApiServer(File(System.getProperty("solon.stubData") ?: "stubs/school-api-data.json")).start()
                .also { System.setProperty("solon.apiBase", it.apiBase) }
        }
    }

    /** What a new process starts with, though the JVM runs this class's tests one after another. */
    @Before
    fun freshProcess() {
        api
        global.isAPISetUp = false
        global.status = ""
        showDetailDialog = false
        settings = SettingsData()
    }

    fun setOnline(online: Boolean) {
        val manager = ctx.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    fun file(name: String) = File(ctx.filesDir, name)

    val jana = "jana.novakova\nheslo123"

    /** Closes the app and starts it again, with what a new process has in memory. */
    fun restart(): ActivityScenario<MainActivity> {
        closeActivities()
        freshProcess()
        global.lectureNotes.clear()
        return launch()
    }

    fun launch(online: Boolean = true, account: String? = null): ActivityScenario<MainActivity> {
        setOnline(online)
        if (account != null) file("account_data.txt").writeText(account)
        return ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }
    }

    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @After
    fun closeActivities() {
        scenarios.forEach { it.close() }
        scenarios.clear()
    }

    /** Types the credentials into the sign-in screen and taps its button. */
    fun signIn(username: String, password: String) {
        waitFor("Přihlásit se")
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(username)
        rule.onAllNodes(hasSetTextAction())[1].performTextInput(password)
        rule.onNodeWithText("Přihlásit se").performClick()
    }

    /** Waits for the app's background work; what it posts to the main thread runs meanwhile. */
    fun waitUntil(condition: () -> Boolean) = rule.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    fun waitForStatus(status: String) = waitUntil { global.status == status }

    /** The back button: a button with neither text nor description. */
    val backButton = SemanticsMatcher("back button") {
        it.config.getOrNull(SemanticsProperties.Role) == Role.Button &&
            it.config.getOrNull(SemanticsProperties.Text) == null &&
            it.config.getOrNull(SemanticsProperties.ContentDescription) == null
    }

    /** Starts with a saved account, online, and waits for the timetable. */
    fun start(): ActivityScenario<MainActivity> = launch(account = jana).also {
        waitForStatus("Jana Nováková – Student")
        waitFor("Pondělí")
    }

    fun waitFor(text: String) = waitUntil {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
}
