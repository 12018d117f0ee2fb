/*
 * UI tests of the timetable screen, started on the sample school data. They swipe between day
 * pages, write a lesson note and pick its type, and show a week with no days. The note test checks
 * the lecture_notes.csv line at once, then restarts and finds the note and its type again, both on
 * screen and in global.lectureNotes.
 */
package com.mirenia.solon

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TimetableTest : AppTest() {
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun dayPagesShowLessonsAndSwipe() {
        // The settings file is written before start, so the app opens with that mode on.
        file("settings.txt").writeText(SettingsData().apply { useSvobodaMode.checked.value = true }.toString())
        start()
        // Monday: lesson 1, a free period 3 between 2 and 4, a two-hour lesson 5-6.
        for (text in listOf("1", "M", "201", "08:00–08:45", "Volno", "09:40–10:55", "11:50–12:35", "12:45–13:30")) {
            rule.onAllNodesWithText(text)[0].assertExists()
        }
        assertEquals(3, count("Pavel Novák"))
        // With the mode on, three images described as Spock are on the page.
        assertEquals(3, rule.onAllNodesWithContentDescription("Spock").fetchSemanticsNodes().size)
        rule.onRoot().performTouchInput { swipeLeft() }
        waitFor("Úterý")
        // Tuesday: the substitution in lesson 1.
        rule.onNodeWithText("D").assertExists()
        // The substitution label is matched exactly, spaces included.
        rule.onNodeWithText(" supl ").assertExists()
        rule.onRoot().performTouchInput { swipeLeft() }
        waitFor("Středa")
        // The two-hour event shows as a single entry.
        assertEquals(1, count("Exkurze do muzea"))
    }

    @Test
    fun lessonNoteIsSavedAndComesBackAfterRestart() {
        start()
        rule.onNodeWithText("CJ").performClick()
        rule.onNodeWithText("2. CJ").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("Přinést čítanku, sešit")
        rule.onNodeWithText("Normal").performClick()
        // Switches the note type from Normal to Writing.
        rule.onNodeWithText("Writing").performClick()
        val id = Util.getLectureId(global.timetable[0].date, 1)
        // The test triggers no save, so the edit is already in the file; the line is id, type,
        // then the note with its comma written as is.
        assertEquals("$id,Writing,Přinést čítanku, sešit", file("lecture_notes.csv").readLines().single { it.startsWith("$id,") })

        restart()
        waitFor("Pondělí")
        assertEquals(1, rule.onAllNodesWithContentDescription("Lecture has note").fetchSemanticsNodes().size)
        rule.onNodeWithText("CJ").performClick()
        rule.onNodeWithText("Přinést čítanku, sešit").assertExists()
        rule.onNodeWithText("Writing").assertExists()
        assertTrue(global.lectureNotes[id]!!.type.value == LectureNoteType.Writing)
    }

    @Test
    fun emptyTimetableShowsAnEmptyPage() {
        val scenario = start()
        // What the timetable holds when the school API has no days for the week.
        global.timetable = listOf()
        // Sets the content again so the screen draws from the now empty timetable; no day page may
        // then show.
        scenario.onActivity { it.setContent { TimetableScreen() } }
        rule.waitForIdle()
        rule.onNodeWithText("Pondělí", substring = true).assertDoesNotExist()
    }
}
