package com.mirenia.solon

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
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

    fun setOnline(online: Boolean) {
        val manager = ctx.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    fun file(name: String) = File(ctx.filesDir, name)

    fun launch(online: Boolean = true, account: String? = null): ActivityScenario<MainActivity> {
        api
        setOnline(online)
        if (account != null) file("account_data.txt").writeText(account)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    fun waitFor(text: String, timeout: Long = 20_000) = rule.waitUntil(timeout) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() ||
            rule.onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty()
    }
}
