/*
 * Draws a swipeable school timetable with one page per day from global.timetable; each page lists
 * that day's subjects as colour-coded cards. A card's colour and layout depend on whether the
 * subject is free, a substitution ("1") or a non-lesson entry ("2"). subjectModifier also records
 * which lecture is running now in global.currentLectureNumber, and that value decides which card
 * gets the highlight border. Tapping a card stores its lecture ID in global.selectedLecture and
 * then sets the top-level showDetailDialog flag, which makes TimetableScreen open DetailDialog for
 * that lecture.
 */
package com.mirenia.solon

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.mirenia.solon.ui.theme.pastelGreen
import com.mirenia.solon.ui.theme.pastelGreenTransparent
import com.mirenia.solon.ui.theme.pastelRed
import com.mirenia.solon.ui.theme.pastelRedTransparent
import com.mirenia.solon.ui.theme.pastelYellow
import com.mirenia.solon.ui.theme.pastelYellowTransparent
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * Screen-wide flag kept as Compose state at top level, so writing it from any click handler or
 * dismiss callback recomposes TimetableScreen without passing state down; true means the detail
 * dialog is shown.
 */
var showDetailDialog by mutableStateOf(false)

@Composable
fun TimetableScreen() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {
        // The pager fills the Box and is drawn first; the dialog, when shown, opens in its own
        // window on top.
        DayPager()

        if (showDetailDialog) {
            // Only composed while the flag is true, so the dialog leaves composition as soon as
            // any path sets the flag back to false.
            DetailDialog()
        }
    }
}

@Composable
fun DetailDialog() {
    // Back press and a tap outside both end in onDismissRequest, and that only clears the shared
    // flag; global.selectedLecture keeps its last value.
    Dialog(
        onDismissRequest = { showDetailDialog = false },
        properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true)
    ) {
        // Reads the lecture ID that the card's onClick wrote before raising the flag, so the
        // dialog always opens on the most recently tapped lecture.
        LectureDetails(lecture = global.selectedLecture)
    }
}

@Composable
fun DayPager() {
    // The page count is given as a lambda, so it follows timetable's size as it changes. While
    // timetable is empty, six empty pages are reported.
    val pagerState = rememberPagerState(pageCount = {
        if (global.timetable.isNotEmpty()) {
            global.timetable.size
        } else {
            6
        }
    })

    HorizontalPager(
        state = pagerState,
        modifier = Modifier.fillMaxSize(),
    ) { index ->
        DayScreen(global.timetable.getOrElse(index) { Day() })
    }
}

/**
 * Free status is checked before substitution, so a free subject is green even when substitute is
 * "1"; the transparent variant is used for filled backgrounds and the solid one for borders and
 * outlines.
 */
private fun getSubjectColor(subject: Subject, transparency: Boolean): Color {
    return if (subject.free) {
        if (transparency) {
            pastelGreenTransparent
        } else {
            pastelGreen
        }
    } else if (subject.substitute == "1") {
        if (transparency) {
            pastelRedTransparent
        } else {
            pastelRed
        }
    } else {
        if (transparency) {
            pastelYellowTransparent
        } else {
            pastelYellow
        }
    }
}

/**
 * Both bounds are exclusive: a time exactly equal to startTime or endTime returns false.
 */
fun isTimeBetween(givenTime: LocalTime, startTime: LocalTime, endTime: LocalTime): Boolean {
    return givenTime.isAfter(startTime) && givenTime.isBefore(endTime)
}

/**
 * Same strict check as the LocalTime overload, for full date-times.
 */
fun isTimeBetween(givenTime: LocalDateTime, startTime: LocalDateTime, endTime: LocalDateTime): Boolean {
    return givenTime.isAfter(startTime) && givenTime.isBefore(endTime)
}

/**
 * Builds a card's outer modifier and, as a side effect during composition, sets
 * global.currentLectureNumber when today's lecture is running now; the highlight check at the end
 * reads that same global, so cards composed later in the same pass see the updated value.
 */
@Composable
fun subjectModifier(day: Day, subject:Subject, lecture: Int): Modifier {

    // day.date is expected as day and month separated by dots, with no year.
    var dateString = day.date


    // Spaces are stripped after splitting, e.g. "3. 9." splits into "3", " 9" and "" and gives day
    // "3" and month "9"; a date without a dot makes index 1 throw.
    var fetchedDay = dateString.split(".")[0].replace(" ", "")
    var fetchedMonth = dateString.split(".")[1].replace(" ", "")

    // Pads one-digit parts because the "dd" and "MM" patterns below need exactly two digits.
    if (fetchedDay.length < 2) {
        fetchedDay = "0$fetchedDay"
    }
    if (fetchedMonth.length < 2) {
        fetchedMonth = "0$fetchedMonth"
    }
    // The year is always the current one, e.g. "3. 9." becomes "03. 09. " followed by the year
    // from LocalDate.now().
    dateString = fetchedDay + ". " + fetchedMonth + ". " + LocalDate.now().year


    val formatterForDate = DateTimeFormatter.ofPattern("dd. MM. yyyy")
    val formatterForTime = DateTimeFormatter.ofPattern("HH:mm:ss")

    val dayDate = LocalDate.parse(dateString, formatterForDate)
    // subject.start and end must be "HH:mm", since seconds are added here and parsing with
    // "HH:mm:ss" fails on a one-digit hour.
    val lectureStart = LocalTime.parse("${subject.start}:00", formatterForTime)
    val lectureEnd = LocalTime.parse("${subject.end}:00", formatterForTime)
    val today = LocalDate.now()
    val nowTime = LocalTime.now()


    // The running lecture is only tracked for today's page; on other days
    // global.currentLectureNumber is left untouched.
    if (dayDate == today) {
        if (isTimeBetween(nowTime, lectureStart, lectureEnd)) {
            global.currentLectureNumber = lecture
        }
    }
    //background color
    var backgroundModifier = if (settings.useAmoledMode.checked.value) {
        // AMOLED mode outlines the card in the solid colour instead of filling it.
        Modifier
            .fillMaxWidth()
            .height(70.dp)
            .border(
                width = global.dimens.borderWidth,
                color = getSubjectColor(subject, false),
                shape = RoundedCornerShape(global.dimens.roundedCorner)
            )
    } else {
        // Normal mode fills the card with the transparent colour and draws no border here.
        Modifier
            .fillMaxWidth()
            .height(70.dp)
            .background(
                getSubjectColor(subject, true),
                shape = RoundedCornerShape(global.dimens.roundedCorner)
            )
    }

    //border
    if (lecture == global.currentLectureNumber && dayDate == today) {
        // The highlight adds a solid-colour border for the running lecture; in AMOLED mode this is
        // a second border over the first.
        backgroundModifier = backgroundModifier.border(
            width = global.dimens.borderWidth,
            color = getSubjectColor(subject, false),
            shape = RoundedCornerShape(global.dimens.roundedCorner)
        )
    }

    return backgroundModifier
}



/**
 * Renders one day: a header with name and date, then a vertically scrolling column of subject
 * cards in list order.
 */
@Composable
private fun DayScreen(day: Day) {
    // Scroll position is remembered per page composition, so each day page scrolls on its own.
    val verticalScroll = rememberScrollState()

    Column(
        modifier = Modifier.fillMaxSize()
    ) {


        Row (
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .padding(bottom = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = "${day.name} ${day.date}", color = Color.White, fontSize = 26.sp, fontStyle = FontStyle.Italic, fontWeight = FontWeight.Bold)
        }



        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 5.dp)
                .verticalScroll(verticalScroll),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // index is the subject's position in the day and, together with the date, forms the
            // lecture ID used for notes and the detail dialog.
            day.subjects.forEachIndexed { index, subject ->

                val lectureID = Util.getLectureId(day.date, index)

                // Updates an existing note with the current number and name only; no note is
                // created when none exists, and toInt throws if subject.number is not an integer
                // string.
                global.lectureNotes[lectureID]?.number = subject.number.toInt()
                global.lectureNotes[lectureID]?.lectureName = subject.name

                // The small number box on the left follows the same AMOLED rule as the card:
                // outline in AMOLED mode, transparent fill otherwise.
                val backgroundModifier = if (settings.useAmoledMode.checked.value) {
                    Modifier
                        .width(50.dp)
                        .fillMaxHeight()
                        .border(
                            width = global.dimens.borderWidth,
                            color = getSubjectColor(subject, false),
                            shape = RoundedCornerShape(global.dimens.roundedCorner),
                        )
                } else {
                    Modifier
                        .width(50.dp)
                        .fillMaxHeight()
                        .background(
                            getSubjectColor(subject, true),
                            shape = RoundedCornerShape(global.dimens.roundedCorner)
                        )
                }


                // Before every subject except the first, a 10 dp gap is inserted.
                if (day.subjects.indexOf(subject) > 0) {
                    Box(
                        modifier = Modifier.height(10.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // When two consecutive subjects share a name, the gap holds a squiggly
                        // connector, green if the current subject is free and yellow otherwise.
                        if (subject.name == day.subjects[day.subjects.indexOf(subject) - 1].name) {
                            Image(
                                painter = painterResource(if (subject.free) R.drawable.squiggly_line_green else R.drawable.squiggly_line_yellow),
                                contentDescription = "Spojovač stejných předmětů",
                                modifier = Modifier
                                    .fillMaxSize()
                            )
                        }
                    }
                }

                // Card number is passed as the lecture number, so the running-lecture match in
                // subjectModifier compares subject numbers, not list positions.
                Box(
                    modifier = subjectModifier(day, subject, subject.number.toInt()),
                    contentAlignment = Alignment.TopStart
                ) {

                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {

                        // Type "2" entries get no number box.
                        if (subject.substitute != "2") {
                            Box(
                                modifier = backgroundModifier,
                                contentAlignment = Alignment.Center
                            ) {
                                Text(text = subject.number, color = Color.White, fontSize = 30.sp)
                            }
                        }
                        // Type "2" entries show only a centred name in the else branch below; all
                        // other subjects show name and place here.
                        if (subject.substitute != "2") {
                            Column(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .padding(start = 20.dp),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Free subjects show no name, only their place.
                                if (!subject.free) {
                                    // Substitutions get the name plus a white " supl " tag.
                                    if (subject.substitute == "1") {
                                        Row(
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            Text(
                                                text = subject.name.uppercase(),
                                                color = Color.White,
                                                fontSize = 25.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                            Spacer(Modifier.width(10.dp))
                                            Text(
                                                text = " supl ",
                                                modifier = Modifier.background(Color.White),
                                                color = Color.Black
                                            )
                                        }
                                    } else {
                                        Text(
                                            text = subject.name.uppercase(),
                                            color = Color.White,
                                            fontSize = 25.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }

                                }
                                // Place is shown for free and non-free subjects alike.
                                Text(
                                    text = subject.place,
                                    color = Color.White,
                                    fontSize = 21.sp
                                )
                            }
                        } else {
                            Column(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .padding(start = 20.dp),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = subject.name,
                                    color = Color.White,
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }


                        // The weighted box takes all remaining width, which pushes the time and
                        // teacher column to the right edge.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .padding(vertical = 5.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // Draws an image only when this setting is on and both the teacher and
                            // the student's class match fixed values.
                            if (settings.useSvobodaMode.checked.value) {
                                if (subject.teacher == "Pavel Novák" && global.studentClass == "5. G") {
                                    Image(
                                        painter = painterResource(R.drawable.spock),
                                        contentDescription = "Spock",
                                        modifier = Modifier
                                            .fillMaxSize()
                                    )
                                }
                            }
                        }
                        if (subject.substitute != "2") {
                            Column(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .padding(end = 10.dp),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.End
                            ) {
                                // Non-free subjects always show their time range; free ones show
                                // it only when neither start nor end is "00:00".
                                if (subject.free && subject.start != "00:00" && subject.end != "00:00" || !subject.free) {
                                    Text(
                                        text = "${subject.start}–${subject.end}",
                                        color = Color.White,
                                        fontSize = 21.sp
                                    )
                                }
                                // Teacher name is shown only for non-free subjects, in small text
                                // under the time.
                                if (!subject.free) {
                                    Box(
                                        contentAlignment = Alignment.BottomEnd
                                    ) {
                                        Text(
                                            text = subject.teacher,
                                            color = Color.White,
                                            fontSize = 12.sp
                                        )
                                    }
                                }
                            }
                        }
                    }

                    // Keyed on lectureID, so the same lambda is reused across recompositions; it
                    // sets the selected lecture before raising the flag because the dialog reads
                    // it on opening.
                    val onClick = remember(lectureID) {{
                        global.selectedLecture = lectureID
                        showDetailDialog = true
                    }}

                    // Transparent overlay filling the whole card with a high zIndex, so a tap
                    // anywhere on the card reaches onClick.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .zIndex(99f)
                            .clickable(onClick = onClick) ,
                    )

                    // The note icon shows when a note exists and its text is not empty.
                    if (global.lectureNotes[lectureID] != null && global.lectureNotes[lectureID]?.note?.value != "") {
                        Icon(
                            Icons.Default.EditNote,
                            contentDescription = "Lecture has note",
                            modifier = Modifier.padding(start = 3.dp, top = 1.dp),
                            tint = Color.White
                        )
                    } else if (global.lectureNotes[lectureID] != null && global.lectureNotes[lectureID]?.type?.value != LectureNoteType.Normal && global.lectureNotes[lectureID]?.type?.value != LectureNoteType.Other) {
                        // Also shown for an empty note whose type is neither Normal nor Other; a
                        // missing note shows no icon.
                        Icon(
                            Icons.Default.EditNote,
                            contentDescription = "Lecture has note",
                            modifier = Modifier.padding(start = 3.dp, top = 1.dp),
                            tint = Color.White
                        )
                    }
                }

            }
        }
    }
}
