/*
 * Runs three end-to-end loading checks on top of AppTest's launch helpers. A start with a saved
 * account online must leave the user, timetable and marks caches in the files directory. A refresh
 * must pass through the loading status and return to the user's name. Changing sign-in must show
 * the other account's marks and save its credentials.
 */
package com.mirenia.solon

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.util.Collections
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoadTest : AppTest() {
    @Test
    fun savedAccountOnlineFetchesAndCaches() {
        start()
        assertEquals("Jana Nováková", JSONObject(file("userdata.json").readText()).getString("fullName"))
        // The expected counts follow from the data file that the test server loads.
        assertEquals(5, JSONObject(file("timetable.json").readText()).getJSONArray("days").length())
        assertEquals(8, JSONObject(file("marks.json").readText()).getJSONArray("marks").length())
    }

    @Test
    fun refreshShowsLoadingThenNameAgain() {
        start()
        // The loading status lasts only as long as the reload, so every status is recorded.
        val seen = Collections.synchronizedSet(mutableSetOf<String>())
        var watching = true
        // The thread samples the status every millisecond, because waitUntil checks only between
        // idles and could miss the short loading phase.
        val watcher = thread { while (watching) { seen += global.status; Thread.sleep(1) } }
        rule.onNodeWithContentDescription("Icon to Refresh Timetable").performClick()
        waitUntil { "Načítání nových dat" in seen && global.refreshed && global.status == "Jana Nováková – Student" }
        watching = false
        // Joining stops the watcher before the next test resets global.
        watcher.join()
    }

    @Test
    fun changeSignInShowsTheOtherAccount() {
        start()
        rule.onNodeWithText("Menu").performClick()
        rule.onNodeWithContentDescription("Změnit přihlášení").performClick()
        signIn("tomas.dvorak", "heslo456")
        waitForStatus("Tomáš Dvořák – Student")
        rule.onNodeWithText("Marks").performClick()
        rule.onNodeWithText("Z").assertExists()
        rule.onNodeWithText("M").assertDoesNotExist()
        assertTrue(file("account_data.txt").readText().startsWith("tomas.dvorak"))
    }
}
