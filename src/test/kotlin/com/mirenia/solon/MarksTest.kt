/*
 * Walks the marks screen through its depth levels and side lists, checking what each level shows.
 * Both the on-screen back button and system back must return one level at a time. The first test
 * starts with AMOLED mode saved in settings.txt, so the flow runs with that setting loaded at
 * launch. The second checks which marks the new-marks list includes, and that closing it or the
 * closed-marks list lands back on ScreenElement.Marks.
 */
package com.mirenia.solon

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Test

class MarksTest : AppTest() {
    @Test
    fun subjectsThenMarksThenOneMarkAndBack() {
        file("settings.txt").writeText(SettingsData().apply { useAmoledMode.checked.value = true }.toString())
        val scenario = start()
        rule.onNodeWithText("Marks").performClick()
        // Averages by weight, "N" left out, a whole average without its decimal.
        for (text in listOf("1,33", "2,5", "2", "2,67", "1, 2, N")) rule.onNodeWithText(text).assertExists()
        rule.onNodeWithText("M").performClick()
        rule.onNodeWithText("Matematika").assertExists()
        rule.onNodeWithText("Nehodnoceno").assertExists()
        rule.onNodeWithText("Písemka – zlomky").performClick()
        rule.onNodeWithText("Váha:").assertExists()
        // The expected date is computed from today, so it matches only if the mark's shown date is
        // exactly 20 days back.
        rule.onNodeWithText(LocalDate.now().minusDays(20).format(DateTimeFormatter.ofPattern("dd. MM. yyyy"))).assertExists()

        // The first back press leaves the mark detail but keeps the subject view. The second
        // returns to the overall list with its averages.
        rule.onNode(backButton).performClick()
        rule.onNodeWithText("Váha:").assertDoesNotExist()
        rule.onNodeWithText("Matematika").assertExists()
        rule.onNode(backButton).performClick()
        rule.onNodeWithText("Matematika").assertDoesNotExist()
        rule.onNodeWithText("1,33").assertExists()

        // System back goes up one level too.
        rule.onNodeWithText("M").performClick()
        rule.onNodeWithText("Písemka – zlomky").performClick()
        // Letting composition settle first ensures the mark detail is on screen before back is
        // dispatched, so the press starts from the deepest level.
        rule.waitForIdle()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertEquals(MarksDepthLevel.Subject, global.marksDepthLevel)
        rule.waitForIdle()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertEquals(MarksDepthLevel.All, global.marksDepthLevel)
    }

    @Test
    fun newMarksListOnlyLastWeekAndClosedMarksReturn() {
        val scenario = start()
        rule.onNodeWithText("Marks").performClick()
        rule.onNodeWithContentDescription("Afficher les nouvelles notes").performClick()
        rule.onNodeWithText("Nové známky").assertExists()
        for (theme in listOf("Domácí úkol", "Nehodnoceno", "Sloh", "Test – pohyb")) rule.onNodeWithText(theme).assertExists()
        // Four themes must be listed and four left out. Which side each falls on depends on its
        // date in the test data.
        for (theme in listOf("Písemka – zlomky", "Diktát", "Test – slovíčka", "Laboratorní práce")) rule.onNodeWithText(theme).assertDoesNotExist()
        // System back returns to the marks, and so does the back button.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertEquals(ScreenElement.Marks, global.currentScreenElement)
        rule.onNodeWithContentDescription("Afficher les nouvelles notes").performClick()
        rule.onNode(backButton).performClick()
        rule.onNodeWithText("1,33").assertExists()

        rule.onNodeWithContentDescription("Afficher les notes finales").performClick()
        rule.onNodeWithText("Uzavřené známky").assertExists()
        rule.onNode(backButton).performClick()
        rule.onNodeWithText("Uzavřené známky").assertDoesNotExist()
        assertEquals(ScreenElement.Marks, global.currentScreenElement)
    }
}
