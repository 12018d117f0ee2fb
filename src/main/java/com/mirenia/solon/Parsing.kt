/*
 * Turns JSON replies into app models: parseTimetable builds one Day per element of "days" with its
 * lesson list, and parseMarks and parseNewMarks group Mark objects by subject abbreviation. Each
 * timetable entry passes through fixed stages in order: classification by hourType and hourKind
 * into Subject objects with times trimmed to hours and minutes, then a numbering fix, filling gaps
 * with free lessons, padding the morning, retiming the free lessons and merging runs of repeated
 * events. The mark parsers also write each subject's full name into global.subjectNameMap, which
 * is shared global state. The user helpers read global.userData, so it must be filled before they
 * are called.
 */
package com.mirenia.solon

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import org.json.JSONArray
import org.json.JSONObject

class Parsing {
    companion object {
        /**
         * Returns an empty list for a reply with an "error" key; otherwise returns one Day per
         * element of "days", in the same order.
         */
        fun parseTimetable(json: JSONObject): List<Day> {
            val result: MutableList<Day> = mutableListOf()

            if (json.has("error")) {
                return result
            }

            // parse to List
            val data: JSONArray = json.getJSONArray("days")
            val days: MutableList<JSONObject> = mutableListOf()
            for (i in 0 until data.length()) {
                val day: JSONObject = data.getJSONObject(i)
                days += day
            }

            for (day in days) {
                // get date like 29. 2.
                var date: String = day.getString("date")
                // Takes the date part before "T" and splits it into year, month and day; a value
                // with month "03" and day "05" gives month "03" and dayNum "05".
                var dateRaw: String = date.split("T")[0]
                val dateSplit: MutableList<String> = dateRaw.split("-").toMutableList()
                val month: String = dateSplit.get(1)
                var dayNum: String = dateSplit.get(2)
                // Strips leading zeros, so "05" becomes "5" and "03" becomes "3", giving a
                // dateText of "5. 3." for that value.
                while (dayNum[0] == '0') {
                    dayNum = dayNum.slice(1 until dayNum.length)
                }
                var monthNum: String = month
                while (monthNum[0] == '0') {
                    monthNum = monthNum.slice(1 until monthNum.length)
                }
                val dateText = "$dayNum. $monthNum."

                // get day
                val format: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
                // The whole string must match the pattern, seconds included, or parse throws
                // DateTimeParseException.
                val dateObj: LocalDateTime = LocalDateTime.parse(date, format)
                val weekDays: MutableMap<String, String> = mutableMapOf(
                    "MONDAY" to "Pondělí",
                    "TUESDAY" to "Úterý",
                    "WEDNESDAY" to "Středa",
                    "THURSDAY" to "Čtvrtek",
                    "FRIDAY" to "Pátek",
                    "SATURDAY" to "Sobota",
                    "SUNDAY" to "Neděle"
                )
                // Maps the DayOfWeek constant name to its Czech name, and falls back to the
                // English constant name.
                var dayName: String = weekDays.get(dateObj.dayOfWeek.toString()) ?: dateObj.dayOfWeek.toString()


                // rebuild data
                val subjects: MutableList<Subject> = mutableListOf()
                // subjects collects lessons in the order the schedule entries arrive, and
                // subjectsFilled receives the same lessons with free lessons inserted into the
                // gaps.
                val subjectsFilled: MutableList<Subject> = mutableListOf()

                val subListRaw: JSONArray = day.getJSONArray("schedules")
                val subList: MutableList<JSONObject> = mutableListOf()
                for (i in 0 until subListRaw.length()) {
                    val subj: JSONObject = subListRaw.getJSONObject(i)
                    subList += subj
                }

                for (subj in subList) {
                    val subject: Subject = Subject()

                    // hourType is tested before hourKind, so the hourKind branches below run only
                    // for entries whose hourType id is none of the three listed.
                    val status: Any = subj.getJSONObject("hourKind").get("id")
                    val eventType: Any = subj.getJSONObject("hourType").get("id")


                    // An entry of this type is left out of the day entirely.
                    if (eventType == "SUPLOVANA") { // loss
                        continue
                    }
                    else if (eventType == "SUPLOVANI" || eventType == "ROZVRH") { // calculated as lecture
                        subject.name = subj.getJSONObject("subject").getString("abbrev")
                        subject.place = subj.getJSONArray("rooms").getJSONObject(0).getString("abbrev")

                        var teacher: String = ""
                        if (subj.getJSONArray("teachers").length() > 0) {
                            teacher = subj.getJSONArray("teachers").getJSONObject(0).getString("name")
                        }
                        subject.teacher = teacher

                        // substitute is a kind code: "0" marks a regular lesson and "1" a
                        // substitution, while cancelled and event entries get "2" elsewhere; the
                        // merge step below acts only on "2".
                        subject.substitute = if (eventType == "ROZVRH") {
                            "0"
                        } else if (eventType == "SUPLOVANI") {
                            "1"
                        } else {
                            "2"
                        }

                        // Each detailHours element is one lesson period with its own id and times,
                        // so a block spanning several periods becomes one Subject per period.
                        val lesCount: Int = subj.getJSONArray("detailHours").length()
                        if (lesCount == 1) {
                            subject.number = subj.getJSONArray("detailHours").getJSONObject(0).get("id").toString()
                            subject.start = subj.getJSONArray("detailHours").getJSONObject(0).get("timeFrom").toString()
                            // slice(0..length - 4) drops the last three characters, so "08:00:00"
                            // becomes "08:00".
                            subject.start = subject.start.slice(0..subject.start.length - 4)
                            subject.end = subj.getJSONArray("detailHours").getJSONObject(0).get("timeto").toString()
                            subject.end = subject.end.slice(0..subject.end.length - 4)

                            subjects += subject
                        }
                        else if (subject.substitute == "2") {
                            val index: Int = subj.getJSONArray("detailHours").length() - 1

                            subject.number = subj.getJSONArray("detailHours").getJSONObject(index).get("id").toString()
                            subject.start = subj.getJSONArray("detailHours").getJSONObject(index).get("timeFrom").toString()
                            subject.start = subject.start.slice(0..subject.start.length - 4)
                            subject.end = subj.getJSONArray("detailHours").getJSONObject(index).get("timeto").toString()
                            subject.end = subject.end.slice(0..subject.end.length - 4)

                            subjects += subject
                        }
                        else {
                            // A fresh Subject per period lets each list entry carry its own number
                            // and times while sharing the name, room, teacher and kind.
                            for (i in 0 until lesCount) { // for each lesson copy subject and set correct time
                                val hourSubject: Subject = Subject()
                                hourSubject.name = subject.name
                                hourSubject.place = subject.place
                                hourSubject.teacher = subject.teacher
                                hourSubject.substitute = subject.substitute

                                hourSubject.number = subj.getJSONArray("detailHours").getJSONObject(i).get("id").toString()
                                hourSubject.start = subj.getJSONArray("detailHours").getJSONObject(i).get("timeFrom").toString()
                                hourSubject.start = hourSubject.start.slice(0..hourSubject.start.length - 4)
                                hourSubject.end = subj.getJSONArray("detailHours").getJSONObject(i).get("timeto").toString()
                                hourSubject.end = hourSubject.end.slice(0..hourSubject.end.length - 4)

                                subjects += hourSubject
                            }
                        }
                    }
                    else if (status == "ZRUSENI_VYUKY_ROZVRH") { // lecture that cancelled
                        subject.name = subj.getString("title")
                        subject.place = ""
                        subject.teacher = ""
                        subject.substitute = "2"

                        // The number is a range label such as "1 - 3" for three periods, and one
                        // entry covers the whole block using the reply's beginTime and endTime.
                        subject.number = "1 - " + subj.getJSONArray("detailHours").length().toString()
                        subject.start = subj.getString("beginTime")
                        subject.start = subject.start.slice(0..subject.start.length - 4)
                        subject.end = subj.getString("endTime")
                        subject.end = subject.end.slice(0..subject.end.length - 4)

                        subjects += subject
                    }
                    else if (status == "S_NAHRADOU_SKOL_AKCE") { // school events
                        // Both replacement kinds go through eventLecture, which names the entry by
                        // its title and gives it kind "2".
                        eventLecture(subject, subj, subjects)
                    }
                    else if (status == "S_NAHRADOU_VYUKA") { // replacement lecture
                        eventLecture(subject, subj, subjects)
                    }
                    // Runs after every schedule entry and scans the whole list so far. Any number
                    // containing "-", such as the cancelled branch's range label, is reset to
                    // lesson 1 at 08:00–08:45, so the gap fill below can read it as an integer.
                    for (i in 0 until subjects.toList().size) {
                        if (subjects[i].number.contains("-")) { // set the lesson number as 1
                            subjects[i].number = "1"
                            subjects[i].start = "08:00"
                            subjects[i].end = "08:45"
                        }
                    }
                }

                // Walks consecutive pairs. When the next number is not exactly one higher, free
                // Subjects numbered from current+1 up to next−1 are inserted, timed from this
                // lesson's end to the next one's start. For example, numbers 1, 2, 5 give 1, 2,
                // free 3, free 4, 5, while equal numbers add no free lesson. The pair loop stops
                // one short, so the last lesson is appended after it.
                if (subjects.size > 1) { // if should have free subject, add it
                    for (i in 0 until subjects.size - 1) {
                        if (subjects.get(i).number == (subjects.get(i + 1).number.toInt() - 1).toString()) {
                            subjectsFilled += subjects.get(i)
                        } else {
                            subjectsFilled += subjects.get(i)
                            if (subjectsFilled.get(subjectsFilled.size - 1)
                                    .number.toIntOrNull() != null
                            ) { // fill the missing lesson numbers with free subjects
                                for (t in subjectsFilled.get(subjectsFilled.size - 1)
                                    .number.toInt() + 1 until subjects.get(i + 1).number.toInt()) {
                                    subjectsFilled += Subject.freeSubject("$t", subjects.get(i).end, subjects.get(i + 1).start)
                                }
                            }
                        }
                    }
                    subjectsFilled += subjects.get(subjects.size - 1)
                }
                else if (subjects.size > 0) {
                    subjectsFilled += subjects.get(0)
                }
                else {
                    // A day with no lessons still gets one placeholder entry, so the code below
                    // always has an element at index 0.
                    subjectsFilled += Subject.empty()
                }



                var firstSubjects: MutableList<Subject> = mutableListOf() // add beginning of the day if is there not

                // Pads the morning. A first lesson number of 3 yields free "2" and then free "1",
                // which the reversal turns into 1, 2 ahead of the first lesson. A first number of
                // 1 adds nothing, and the padding keeps its 00:00 times.
                for (i in subjectsFilled[0].number.toInt() downTo 2) {
                    firstSubjects += Subject.freeSubject("${i - 1}", "00:00", "00:00")
                }

                // combinedSubjects holds the same Subject objects as subjectsFilled, so the
                // retiming below also shows up in combinedSubjects.
                val combinedSubjects: MutableList<Subject> = mutableListOf<Subject>()
                combinedSubjects.addAll(firstSubjects.reversed())
                combinedSubjects.addAll(subjectsFilled)

                // A free lesson takes its start from the entry before it and its end from the
                // entry after it. The gap fill only places free lessons between two entries, so
                // both neighbours exist for them.
                for (i in 0 until subjectsFilled.size) { // set correct time
                    if (subjectsFilled[i].free) {
                        subjectsFilled[i].start = subjectsFilled[i - 1].end
                        subjectsFilled[i].end = subjectsFilled[i + 1].start
                    }
                }


                val parsedDay: Day = Day()
                parsedDay.name = dayName
                parsedDay.date = dateText
                parsedDay.subjects = combinedSubjects

                var previous: Subject = Subject.empty()
                var intermediate = mutableListOf<Subject>()
                // Keeps a lesson unless it has the same name as the one just before and is of kind
                // "2". A run of identical events collapses to its first entry, which takes the end of
                // the run.
                for (i in 0 until parsedDay.subjects.size) { // merge subjects together
                    // For example, an event "A" of kind "2" in periods 3 and 4, followed by a
                    // regular lesson, keeps only period 3, which takes period 4's end, and then
                    // keeps the regular lesson. previous moves on even after a merge, and the kept
                    // Subject is changed in place.
                    if ((previous.name != parsedDay.subjects[i].name) || (parsedDay.subjects[i].substitute != "2")) {
                        intermediate += parsedDay.subjects[i]
                    } else {
                        intermediate[intermediate.size - 1].end = parsedDay.subjects[i].end
                    }
                    previous = parsedDay.subjects[i]
                }

                // The last kept entry keeps its start and takes the end of the day's last entry.
                intermediate[intermediate.size - 1].end = parsedDay.subjects[parsedDay.subjects.size - 1].end

                parsedDay.subjects = intermediate

                result += parsedDay
            }

            return result
        }

        /**
         * The empty "marks" check runs before the error check, so such a reply gets a single "-"
         * key holding Mark().none() rather than an empty map.
         */
        fun parseMarks(json: JSONObject): Map<String, List<Mark>> {
            if (json.has("marks") && json.getJSONArray("marks").length() == 0) {
                return mutableMapOf("-" to mutableListOf(Mark().none()))
            }
            // A failed request's error reply gives no marks, as it gives no timetable days.
            if (json.has("error")) {
                return mutableMapOf()
            }

            val subjectAbbrevs: MutableMap<String, String> = mutableMapOf<String, String>(
            )
            val marks: MutableMap<String, MutableList<Mark>> = mutableMapOf<String, MutableList<Mark>>(

            )

            val markObjects: MutableList<JSONObject> = mutableListOf<JSONObject>(

            )

            val marksData: JSONArray = json.getJSONArray("marks")
            val data: JSONArray = json.getJSONArray("subjects")


            // Maps each subject id to its abbreviation for the mark lookup, and records
            // abbreviation to full name in the shared global.subjectNameMap; a repeated id
            // overwrites the earlier entry.
            for (i in 0 until data.length()) {
                val subject: JSONObject = data.getJSONObject(i)

                subjectAbbrevs[subject.getString("id")] = subject.getString("abbrev")

                global.subjectNameMap[subject.getString("abbrev")] = subject.getString("name")
            }


            for (i in 0 until marksData.length()) {
                val mark: JSONObject = marksData.getJSONObject(i)
                markObjects += mark
            }

            // Every known subject gets a list even when it has no marks, and subjects sharing an
            // abbreviation share one list.
            for (subject in subjectAbbrevs.values) {
                marks[subject] = mutableListOf<Mark>()
            }

            for (mark in markObjects) {
                var finMark = Mark()
                finMark.grade = mark.getString("markText")
                finMark.weight = mark.getString("weight")
                // An unknown subjectId yields null, which toString turns into "null". That key has
                // no list unless an abbreviation is literally "null", so the ?.add below drops
                // such a mark. Kept marks stay in reply order within each list.
                finMark.subject = subjectAbbrevs[mark.getString("subjectId")].toString()
                finMark.date = mark.getString("markDate")
                finMark.theme = mark.getString("theme")


                marks[finMark.subject]?.add(finMark)
            }

            return marks
        }

        /**
         * Works like parseMarks with an added editDate filter. The "-" placeholder appears only
         * when the reply has no marks at all; if every mark is older than a week, every subject's
         * list is simply empty.
         */
        fun parseNewMarks(json: JSONObject): Map<String, List<Mark>> {
            if (json.has("marks") && json.getJSONArray("marks").length() == 0) {
                return mutableMapOf("-" to mutableListOf(Mark().none()))
            }
            // A failed request's error reply gives no marks, as it gives no timetable days.
            if (json.has("error")) {
                return mutableMapOf()
            }

            val subjectAbbrevs: MutableMap<String, String> = mutableMapOf<String, String>(

            )
            val marks: MutableMap<String, MutableList<Mark>> = mutableMapOf<String, MutableList<Mark>>(

            )

            val markObjects: MutableList<JSONObject> = mutableListOf<JSONObject>(

            )

            val marksData: JSONArray = json.getJSONArray("marks")
            val data: JSONArray = json.getJSONArray("subjects")

            for (i in 0 until data.length()) {
                val subject: JSONObject = data.getJSONObject(i)

                subjectAbbrevs[subject.getString("id")] = subject.getString("abbrev")

                global.subjectNameMap[subject.getString("abbrev")] = subject.getString("name")
            }


            for (i in 0 until marksData.length()) {
                val mark: JSONObject = marksData.getJSONObject(i)
                markObjects += mark
            }


            for (subject in subjectAbbrevs.values) {
                marks[subject] = mutableListOf<Mark>()
            }

            for (mark in markObjects) {
                var finMark = Mark()
                finMark.grade = mark.getString("markText")
                finMark.weight = mark.getString("weight")
                finMark.subject = subjectAbbrevs[mark.getString("subjectId")].toString()
                finMark.date = mark.getString("markDate")
                finMark.theme = mark.getString("theme")
                // editDate must be an ISO local date-time or parse throws. The window's two bounds
                // come from separate now() calls set one week apart.
                finMark.editDate = LocalDateTime.parse(mark.getString("editDate"), DateTimeFormatter.ISO_LOCAL_DATE_TIME)

                // keep only marks edited during the last week
                if (isTimeBetween(
                        finMark.editDate,
                        LocalDateTime.now().minusWeeks(1),
                        LocalDateTime.now()
                    )) {
                    marks[finMark.subject]?.add(finMark)
                }
            }

            return marks
        }

        /**
         * An empty global.userData counts as a non-parent, so getStudentClass and getStudentId
         * then take their student branch.
         */
        fun userIsParent(): Boolean {
            if (global.userData.length() != 0) {
                return global.userData.getString("userType") == "parent"
            }
            else {
                return false
            }
        }
        /**
         * For a parent account only the first element of "children" is used, while a student
         * account reads its own "class" object.
         */
        fun getStudentClass(): String {
            if (userIsParent()) { // return the child's class
                return global.userData.getJSONArray("children").getJSONObject(0).getString("className") // Select the first child
            }
            else { // return student class
                return global.userData.getJSONObject("class").getString("name")
            }
        }
        /**
         * As in getStudentClass, a parent's result comes from the first child and a student's from
         * "personID".
         */
        fun getStudentId(): String {
            if (userIsParent()) { // return the child's ID
                return global.userData.getJSONArray("children").getJSONObject(0).getString("id") // Select the first child
            }
            else { // return student ID
                return global.userData.getString("personID")
            }
        }
        /**
         * Shared by both replacement kinds. It names the entry from "title", blanks the room and
         * teacher and sets kind "2", then adds either one entry for a single period or one copy
         * per period, as the lesson branch of parseTimetable does. The passed subject is changed
         * in place but added to the list only in the single-period case.
         */
        private fun eventLecture(subject: Subject, subj: JSONObject, subjects: MutableList<Subject>) {
            subject.name = subj.get("title").toString()
            subject.place = ""
            subject.teacher = ""
            subject.substitute = "2"

            val lesCount: Int = subj.getJSONArray("detailHours").length()
            if (lesCount == 1) {
                subject.number = subj.getJSONArray("detailHours").getJSONObject(0).get("id").toString()
                subject.start = subj.getJSONArray("detailHours").getJSONObject(0).get("timeFrom").toString()
                subject.start = subject.start.slice(0..subject.start.length - 4)
                subject.end = subj.getJSONArray("detailHours").getJSONObject(0).get("timeto").toString()
                subject.end = subject.end.slice(0..subject.end.length - 4)

                subjects += subject
            }
            else {
                for (i in 0 until lesCount) { // for each lesson copy subject and set correct time
                    val hourSubject: Subject = Subject()
                    hourSubject.name = subject.name
                    hourSubject.place = subject.place
                    hourSubject.teacher = subject.teacher
                    hourSubject.substitute = subject.substitute

                    hourSubject.number = subj.getJSONArray("detailHours").getJSONObject(i).get("id").toString()
                    hourSubject.start = subj.getJSONArray("detailHours").getJSONObject(i).get("timeFrom").toString()
                    hourSubject.start = hourSubject.start.slice(0..hourSubject.start.length - 4)
                    hourSubject.end = subj.getJSONArray("detailHours").getJSONObject(i).get("timeto").toString()
                    hourSubject.end = hourSubject.end.slice(0..hourSubject.end.length - 4)

                    subjects += hourSubject
                }
            }
        }
    }
}
