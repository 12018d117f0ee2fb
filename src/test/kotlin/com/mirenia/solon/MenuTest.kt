/*
 * Drives the menu, the settings and the tab bar through the real activity. It checks that About
 * shows the version, and that answering no to sign-out keeps the app and its saved account. It
 * checks that switching off the refresh button is stored in settings.txt and survives a restart.
 * It also checks that each tab highlights only itself.
 */
package com.mirenia.solon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import com.mirenia.solon.ui.theme.pastelYellow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MenuTest : AppTest() {
    @Test
    fun aboutShowsVersionAndSignOutNoReturns() {
        val scenario = start()
        rule.onNodeWithText("Menu").performClick()
        rule.onNodeWithContentDescription("O aplikaci").performClick()
        rule.onNodeWithText("Verze aplikace").assertExists()
        rule.onNodeWithText("1.0").assertExists()
        // System back returns to the menu, and so does the back button.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertEquals(ScreenElement.Menu, global.currentScreenElement)
        rule.onNodeWithContentDescription("O aplikaci").performClick()
        rule.onNode(backButton).performClick()
        rule.onNodeWithContentDescription("Odhlásit se").performClick()
        rule.onNodeWithText("Opravdu se chcete odhlásit? Tato akce zavře aplikaci.").assertExists()
        rule.onNodeWithText("Ne").performClick()
        rule.onNodeWithText("Nastavení").assertExists()
        assertTrue(file("account_data.txt").exists())
    }

    @Test
    fun refreshButtonSwitchedOffStaysOffAfterRestart() {
        start()
        rule.onNodeWithContentDescription("Icon to Refresh Timetable").assertExists()
        rule.onNodeWithText("Menu").performClick()
        rule.onNodeWithContentDescription("Nastavení").performClick()
        rule.onNodeWithText("Zobrazovat tlačítko obnovení dat").assertExists()
        // The third toggle on the settings screen is taken to be the refresh-button switch, and
        // the third line of settings.txt is taken to be its saved value.
        rule.onAllNodes(isToggleable())[2].performClick()
        assertTrue(file("settings.txt").readLines()[2].endsWith("#false"))
        rule.onNodeWithText("Timetable").performClick()
        rule.onNodeWithContentDescription("Icon to Refresh Timetable").assertDoesNotExist()
        // restart resets settings in memory, so the hidden button afterwards can come only from
        // what was read back from settings.txt.
        restart()
        waitFor("Pondělí")
        rule.onNodeWithContentDescription("Icon to Refresh Timetable").assertDoesNotExist()
        assertEquals(false, settings.showRefreshButton.checked.value)
    }

    /**
     * Text color is not a semantics property, so it is read from the layout result that the
     * GetTextLayoutResult action fills in.
     */
    private fun tabColor(tab: String): Color {
        val results = mutableListOf<TextLayoutResult>()
        rule.onNodeWithText(tab).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(results)
        return results[0].layoutInput.style.color
    }

    @Test
    fun eachTabShowsItsScreenHighlighted() {
        start()
        val tabs = mapOf("Marks" to "1,33", "Menu" to "Nastavení", "Timetable" to "Pondělí")
        for ((tab, shown) in tabs) {
            rule.onNodeWithText(tab).performClick()
            waitFor(shown)
            // Only the tab just clicked should be pastelYellow, and every other tab should be
            // white.
            for (other in tabs.keys) assertEquals(if (other == tab) pastelYellow else Color.White, tabColor(other))
        }
    }
}
