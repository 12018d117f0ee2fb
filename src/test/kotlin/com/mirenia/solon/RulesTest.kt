/*
 * Unit checks under Robolectric of the timetable and marks parsers, the weighted average, the
 * settings text round trip, the lecture notes file and the day pager. The timetable tests all
 * build their input from the sample week, wrapped as a timetable reply. Several tests go through
 * shared global state instead of return values alone: parseMarks fills the subject name map, and
 * the lecture notes test reads and writes global.timetable, global.fileDir and
 * global.lectureNotes. It must set the timetable before loading notes, because the entries it
 * edits are looked up by lesson ids of that timetable.
 */
package com.mirenia.solon

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The rules the jobs rest on: parsing, averages, the settings and lecture notes files. */
@RunWith(AndroidJUnit4::class)
class RulesTest {
    /** The sample week of the school API stand-in, Monday 14. 12. to Friday. */
    private val week = JSONObject(File("stubs/school-api-data.json").readText())
        .getJSONObject("students").getJSONObject("S1").getJSONArray("week")

    /**
     * Wraps the sample week as a days array of date and schedules and runs it through the app's
     * parser.
     */
    private fun timetable(): List<Day> {
        val days = JSONArray()
        for (i in 0 until week.length()) {
            // Dates come from the position in the array, 14 + i, so index 0 is Monday the 14th and
            // index 4 is Friday the 18th; the file's dayOffset is not read here.
            days.put(JSONObject().put("date", "2026-12-${14 + i}T00:00:00").put("schedules", week.getJSONObject(i).getJSONArray("schedules")))
        }
        return Parsing.parseTimetable(JSONObject().put("days", days))
    }

    private fun Day.names() = subjects.map { it.name }

    @Test
    fun timetableFillsFreePeriodsAndSplitsLongLessons() {
        val days = timetable()
        val monday = days[0]
        assertEquals("Pondělí 14. 12.", "${monday.name} ${monday.date}")
        // Six entries numbered 1 to 6: the gap at lesson 3 and each hour of the two-hour lesson
        // count as their own entries.
        assertEquals(listOf("1", "2", "3", "4", "5", "6"), monday.subjects.map { it.number })
        // The filled-in gap at index 2 is marked free and still carries start and end times.
        with(monday.subjects[2]) { assertTrue(free); assertEquals("09:40–10:55", "$start–$end") }
        // The two-hour F lesson appears as two entries at indices 4 and 5, and the second gets its
        // own times.
        assertEquals(listOf("F", "F"), monday.names().drop(4))
        assertEquals("12:45–13:30", monday.subjects[5].let { "${it.start}–${it.end}" })
        assertEquals("Pavel Novák", monday.subjects[0].teacher)
        // Friday begins with lesson 2, so lesson 1 is free.
        assertEquals(listOf("Volno", "BI", "M"), days[4].names())
    }

    @Test
    fun timetableDropsReplacedLessonsAndHandlesCancelledAndEvents() {
        val days = timetable()
        assertEquals(listOf("D", "CJ", "TV"), days[1].names())
        assertEquals("1", days[1].subjects[0].substitute)
        // The two hours of the event become one entry, from the start of the first to the end of
        // the second.
        assertEquals(listOf("Exkurze do muzea", "M", "AJ"), days[2].names())
        assertEquals("08:00–09:40", days[2].subjects[0].let { "${it.start}–${it.end}" })
        assertEquals("2", days[2].subjects[0].substitute)
        with(days[3].subjects.single()) {
            assertEquals("Ředitelské volno 1 08:00–08:45 2", "$name $number $start–$end $substitute")
        }
        // A reply without a days array, such as the API's error object, gives an empty list rather
        // than an exception.
        assertEquals(0, Parsing.parseTimetable(JSONObject().put("error", "error")).size)
        // An event that ends the day keeps its first hour's start and takes its last hour's end.
        val event = week.getJSONObject(2).getJSONArray("schedules").getJSONObject(0)
        val eventDay = JSONObject().put("date", "2026-12-16T00:00:00").put("schedules", JSONArray().put(event))
        with(Parsing.parseTimetable(JSONObject().put("days", JSONArray().put(eventDay))).single().subjects.single()) {
            assertEquals("Exkurze do muzea 08:00–09:40", "$name $start–$end")
        }
    }

    private val format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

    /**
     * Every mark gets the same markDate, so any split parseNewMarks makes can only come from
     * editDate, set daysAgo days before now.
     */
    private fun mark(grade: String, subjectId: String, daysAgo: Long) = JSONObject().put("markText", grade).put("weight", "1")
        .put("subjectId", subjectId).put("markDate", "2026-12-01T00:00:00").put("theme", "téma")
        .put("editDate", LocalDateTime.now().minusDays(daysAgo).format(format))

    @Test
    fun marksGroupedBySubjectAndNewMarksFromTheLastWeek() {
        val subjects = JSONArray()
        for ((id, abbrev) in listOf("1" to "M", "2" to "CJ", "3" to "F")) subjects.put(JSONObject().put("id", id).put("abbrev", abbrev).put("name", "$abbrev-name"))
        val json = JSONObject().put("subjects", subjects)
            .put("marks", JSONArray().put(mark("1", "1", 2)).put(mark("3", "1", 10)).put(mark("N", "2", 1)).put(mark("5", "9", 1)))
        val marks = Parsing.parseMarks(json)
        // A mark of an unknown subject is dropped; a subject without marks keeps an empty list.
        assertEquals(mapOf("M" to listOf("1", "3"), "CJ" to listOf("N"), "F" to listOf()), marks.mapValues { (_, v) -> v.map { it.grade } })
        // parseMarks also fills the global abbreviation-to-name map as it goes.
        assertEquals("M-name", global.subjectNameMap["M"])
        // New marks keep the M grade from two days ago, drop the one from ten days ago, and still
        // list F with no marks.
        assertEquals(mapOf("M" to listOf("1"), "CJ" to listOf("N"), "F" to listOf()), Parsing.parseNewMarks(json).mapValues { (_, v) -> v.map { it.grade } })

        // With no subjects and no marks, both parsers give a placeholder entry under key - whose
        // subject holds the no-marks message.
        val none = JSONObject().put("subjects", JSONArray()).put("marks", JSONArray())
        for (parsed in listOf(Parsing.parseMarks(none), Parsing.parseNewMarks(none))) {
            assertEquals("Zatím žádné známky.", parsed["-"]!!.single().subject)
        }
        // The API's error reply (a failed marks request) gives no marks.
        val error = JSONObject().put("error", "error")
        assertEquals(0, Parsing.parseMarks(error).size + Parsing.parseNewMarks(error).size)
    }

    @Test
    fun userWithoutUserDataIsNoParent() {
        global.userData = JSONObject()
        // An empty user object counts as not a parent.
        assertFalse(Parsing.userIsParent())
    }

    @Test
    fun averageIsWeightedAndLeavesOutNonDigitGrades() {
        val marks = listOf("1" to "2", "3" to "1", "N" to "4", "" to "1").map { (grade, weight) -> Mark().also { it.grade = grade; it.weight = weight } }
        // Only digit grades count: (1·2 + 3·1) / (2 + 1) = 5/3, shown with two decimals as 1.67; N
        // and the empty grade are left out.
        assertEquals("1.67", Util.avg(marks))
        // Averaging leaves all four marks in the list.
        assertEquals(4, marks.size)
    }

    @Test
    fun settingsFileEmptyGivesDefaultsAndSavedValuesReadBack() {
        fun SettingsData.values() = listOf(useSvobodaMode, useAmoledMode, showRefreshButton, useAnimations).map { it.checked.value }
        // Empty settings text gives the defaults: both modes off, refresh button and animations
        // on.
        assertEquals(listOf(false, false, true, true), "".toSettingsData().values())
        val saved = SettingsData().apply { useSvobodaMode.checked.value = true; showRefreshButton.checked.value = false }
        // Both changed switches and the two untouched defaults survive toString and
        // toSettingsData.
        assertEquals(listOf(true, false, false, true), saved.toString().toSettingsData().values())
    }

    @Test
    fun lectureNotesWithCommasAndLineBreaksSurviveTheFile() {
        global.fileDir = ApplicationProvider.getApplicationContext<android.content.Context>().filesDir
        // The !! below expects loadLectureNotes to give an entry for each lesson id of this
        // timetable.
        global.timetable = timetable()
        Util.loadLectureNotes()
        val id = Util.getLectureId(global.timetable[0].date, 1)
        global.lectureNotes[id]!!.note.value = "sešit, pero, kalkulačka"
        global.lectureNotes[id]!!.type.value = LectureNoteType.Speaking
        val other = Util.getLectureId(global.timetable[0].date, 2)
        // A real line break, a comma and a literal backslash-n, so the check fails if saving
        // splits the line or turns those two characters into a break.
        global.lectureNotes[other]!!.note.value = "1. cvičení\n2. cvičení, \\n není zlom"
        Util.saveLectureNotes()
        // Clearing before the reload makes the assertions read what came back from the file, not
        // values still in memory.
        global.lectureNotes.clear()
        Util.loadLectureNotes()
        assertEquals("sešit, pero, kalkulačka", global.lectureNotes[id]!!.note.value)
        assertEquals(LectureNoteType.Speaking, global.lectureNotes[id]!!.type.value)
        assertEquals("1. cvičení\n2. cvičení, \\n není zlom", global.lectureNotes[other]!!.note.value)
    }

    @Test
    fun dayPagerGivesAFreshPageEachTime() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val adapter = DayPagerAdapter(activity.supportFragmentManager, activity.lifecycle)
        val page = Fragment().apply { arguments = Bundle().apply { putInt("dayIndex", 3) } }
        adapter.addFragment(page)
        // createFragment must give a new fragment, not the one added, but with the same dayIndex
        // argument.
        val created = adapter.createFragment(0)
        assertNotSame(page, created)
        assertEquals(3, created.requireArguments().getInt("dayIndex"))
    }
}
