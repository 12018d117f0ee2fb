/*
 * Draws the marks part of the app with Jetpack Compose: a three-level browser over global.marks
 * (all subjects, one subject's marks, one mark's details) chosen by global.marksDepthLevel, plus
 * separate screens for new and final marks chosen by global.currentScreenElement. Navigation works
 * by writing shared state. A subject row stores its key in global.subjectToShow and moves to the
 * Subject level, a mark row stores the mark in global.markToShow and moves to Detail, and each
 * back handler writes the level or screen above. So MarksSubject needs subjectToShow to be a key
 * of both global.marks and global.subjectNameMap, and MarksDetail needs markToShow to hold a mark.
 * Colours come from getAvgColor, which sorts a numeric average given as text into five bands, with
 * opaque colours for borders, transparent tints for fills, and settings.useAmoledMode switching
 * most fills to black.
 */
package com.mirenia.solon

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mirenia.solon.ui.theme.pastelGreen
import com.mirenia.solon.ui.theme.pastelGreenTransparent
import com.mirenia.solon.ui.theme.pastelOrange
import com.mirenia.solon.ui.theme.pastelOrangeDark
import com.mirenia.solon.ui.theme.pastelOrangeDarkTransparent
import com.mirenia.solon.ui.theme.pastelOrangeTransparent
import com.mirenia.solon.ui.theme.pastelRed
import com.mirenia.solon.ui.theme.pastelRedTransparent
import com.mirenia.solon.ui.theme.pastelYellow
import com.mirenia.solon.ui.theme.pastelYellowTransparent
import java.time.format.DateTimeFormatter

/**
 * Top-level Compose state, so it outlives any single composition and any composable that reads it
 * recomposes when it is set.
 */
var showNewMarksDialog by mutableStateOf(false)
var showFinalMarksDialog by mutableStateOf(false)

/**
 * Shows one of the three marks levels. Animate receives the current global.marksDepthLevel and
 * calls the lambda with a level, and the when maps each of the three levels named here to its
 * composable.
 */
@Composable
fun MarksScreen () {
    Animate(global.marksDepthLevel) { level ->
        when (level) {
            MarksDepthLevel.All -> MarksAll()
            MarksDepthLevel.Subject -> MarksSubject()
            MarksDepthLevel.Detail -> MarksDetail()
        }
    }
}

/**
 * Lists recently added marks from global.newMarks, grouped by name, under a fixed header with a
 * back button. Only the column below the header has verticalScroll, so the header stays in place.
 */
@Composable
fun NewMarksScreen () {
    // System back goes to the Marks screen, as the back button does.
    BackHandler {
        global.currentScreenElement = ScreenElement.Marks
    }
    val scrollState = rememberScrollState()
    Column (horizontalAlignment = Alignment.CenterHorizontally) {
        Row (verticalAlignment = Alignment.CenterVertically) {
            // Looks up the back button entry for the MarksAll type and calls it as a composable.
            // FinalMarksScreen and MarksSubject use the same entry.
            backButtonFactory[BackButtonType.MarksAll].invoke()
            // weight(1f) gives the title box all the width left after the back button, so the
            // title is centred in that remainder rather than on the whole row.
            Box (Modifier.weight(1f), contentAlignment = Alignment.Center) {
                val shape = RoundedCornerShape(global.dimens.roundedCorner)
                Row (Modifier
                    .background(Color.Black, shape)
                    .border(global.dimens.borderWidth, pastelYellow, shape)
                    .height(70.dp)
                    .padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Nové známky", color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        Column  (Modifier.verticalScroll(scrollState)) {
            // Each entry destructures into a group name and its marks. Groups with no marks are
            // skipped at the next line, so no empty card is drawn.
            for ((name, subsections) in global.newMarks) {
                if (subsections.size > 0) {
                    val shape = RoundedCornerShape(global.dimens.roundedCorner)
                    // The outer paddings come before border and background, so the yellow border
                    // and black fill are inset from the screen edges and leave a 10 dp gap to the
                    // next card.
                    Column (Modifier
                        .padding(horizontal = 10.dp)
                        .padding(bottom = 10.dp)
                        .border(global.dimens.borderWidth, pastelYellow, shape)
                        .background(Color.Black, shape)
                        .fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(name, modifier = Modifier.padding(10.dp), color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold)
                        for (mark in subsections) {
                            Row (Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text(mark.theme, Modifier
                                    .padding(end = 5.dp, top = 5.dp)
                                    .weight(1f), color = Color.White)
                                Column (horizontalAlignment = Alignment.End) {
                                    // Joins grade and weight with an asterisk, e.g. grade "2" with
                                    // weight 0.5 reads "2 * 0.5". The chip colour depends on the
                                    // grade alone, through the opaque variant, so a non-numeric
                                    // grade gets the red band.
                                    Text(mark.grade + " * ${mark.weight}", Modifier
                                        .background(
                                            getAvgColor(mark.grade, true),
                                            RoundedCornerShape(
                                                global.dimens.roundedCorner
                                            )
                                        )
                                        .padding(5.dp), color = Color.White, style = TextStyle(shadow = Shadow(
                                        color = Color.Black, offset = Offset(4f, 4f), blurRadius = 8f
                                    ))
                                    )
                                    // editDate must be a java.time value with day, month and year
                                    // fields. The pattern pads day and month to two digits, so day
                                    // 3 of month 9 prints as "03. 09." followed by the four-digit
                                    // year.
                                    Text(mark.editDate.format(
                                        DateTimeFormatter.ofPattern("dd. MM. yyyy")), color = Color.White)
                                }
                            }
                            // A rule follows every mark, the last of a group included.
                            HorizontalLine()
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws numerator over denominator in a small black rounded box. When the numerator is exactly
 * "0", the dividing line is replaced by a spacer 3 dp high and 10 dp wide, matching the sizes
 * passed to HorizontalLine, so the box keeps its height either way.
 */
@Composable
fun MarksFraction (numerator: String, denominator: String) {
    Box {
        Column (Modifier.background(Color.Black, RoundedCornerShape(5.dp)), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(numerator, Modifier.padding(start = 5.dp, end = 5.dp, top = 1.dp, bottom = 1.dp), fontWeight = FontWeight.Bold)
            if (numerator != "0") HorizontalLine(3.dp, 10.dp) else Spacer(Modifier
                .height(3.dp)
                .width(10.dp))
            Text(denominator, Modifier.padding(start = 5.dp, end = 5.dp, top = 1.dp, bottom = 1.dp), fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
fun NewMarksAll () {

}

enum class AverageMethod {Total, Simple}
/**
 * Shows a grade in upper case on a rounded chip coloured by getAvgColor's opaque variant. A letter
 * grade such as "n" becomes "N" and, not being a number, falls into the red band.
 */
@Composable
fun MarkGrade (grade: String, uses: Int = 1, modifier: Modifier = Modifier) {
    Text(grade.uppercase(), style = TextStyle(shadow = Shadow(
        Color.Black, Offset(5f,5f), 10f
    )), color = Color.White, modifier = modifier.background(getAvgColor(grade, true), RoundedCornerShape(global.dimens.roundedCorner)))
}

/**
 * Screen for final marks with the same header layout as NewMarksScreen. System back writes
 * ScreenElement.Marks, so it returns to the marks browser rather than to a marks level.
 */
@Composable
fun FinalMarksScreen() {
    BackHandler {
        global.currentScreenElement = ScreenElement.Marks
    }

    val scrollState = rememberScrollState()

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            backButtonFactory[BackButtonType.MarksAll]()

            Box(
                Modifier.weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                val boxShape = RoundedCornerShape(global.dimens.roundedCorner)
                Row(
                    Modifier
                        .background(
                            Color.Black,
                            RoundedCornerShape(global.dimens.roundedCorner)
                        )
                        .border(global.dimens.borderWidth, pastelYellow, boxShape)
                        .height(70.dp)
                        .padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "Uzavřené známky",
                        color = Color.White,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        Column(Modifier.verticalScroll(scrollState),
            horizontalAlignment = Alignment.Start
        ) {
            Text("test", color = Color.White)
            Text("test", color = Color.White)
            Text("test", color = Color.White)
            Text("test", color = Color.White)
            Text("test", color = Color.White)
            Text("test", color = Color.White)
            Text("test", color = Color.White)
            Text("test", color = Color.White)
        }
    }
}

// Colour for an average mark given as text; isBorder selects the opaque variant.
private fun getAvgColor(avg: String, isBorder: Boolean = false): Color {
    // A decimal comma becomes a point so "2,4" parses as 2.4f, which is yellow. Empty or
    // non-numeric text, such as the grade "N", counts as NaN.
    val avgFloat = avg.replace(",", ".").toFloatOrNull() ?: Float.NaN

    // The ranges are half-open, so 1.5 is yellow and 2.5 orange. Everything outside 1.0 up to just
    // below 4.5 is red: 4.5 and above, values below 1, and NaN, because NaN compares false with
    // every bound and so matches no range.
    return when (avgFloat) {
        in (1.0f..<1.5f) -> if (isBorder) pastelGreen else pastelGreenTransparent
        in (1.5f..<2.5f) -> if (isBorder) pastelYellow else pastelYellowTransparent
        in (2.5f..<3.5f) -> if (isBorder) pastelOrange else pastelOrangeTransparent
        in (3.5f..<4.5f) -> if (isBorder) pastelOrangeDark else pastelOrangeDarkTransparent
        else -> if (isBorder) pastelRed else pastelRedTransparent
    }
}

/**
 * Lists every subject in global.marks as a 70 dp row: a block holding the subject key, a divider
 * and the rounded average, then the subject's grades as text. Below the list, two floating buttons
 * switch to the new-marks and final-marks screens.
 */
@Composable
fun MarksAll()
{
    val scrollState = rememberScrollState()

    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 5.dp)
            .verticalScroll(scrollState)
    )
    {
        // Each entry is a subject key with its list of marks. Util.avg turns the list into the
        // average as text, and that text feeds both the colours and the number shown.
        global.marks.forEach { (key, value) ->
            val gradeContainerModifier = if (settings.useAmoledMode.checked.value) Modifier
                .width(150.dp)
                .fillMaxHeight()
                .border(
                    global.dimens.borderWidth,
                    getAvgColor(Util.avg(value), true),
                    RoundedCornerShape(global.dimens.roundedCorner)
                ) else Modifier
                .width(150.dp)
                .fillMaxHeight()
                .background(
                    getAvgColor(Util.avg(value)),
                    RoundedCornerShape(global.dimens.roundedCorner)
                )

            // The whole row is clickable. A click stores this subject's key and moves to the
            // Subject level, where MarksSubject looks up global.marks and global.subjectNameMap
            // with that key.
            val marksContainerModifier = if (settings.useAmoledMode.checked.value) {
                Modifier
                    .fillMaxWidth()
                    .height(70.dp)
                    .border(global.dimens.borderWidth, getAvgColor(Util.avg(value), true), RoundedCornerShape(global.dimens.roundedCorner))
                    .clickable {
                        global.marksDepthLevel = MarksDepthLevel.Subject
                        global.subjectToShow = key
                    }
            } else {
                Modifier
                    .fillMaxWidth()
                    .height(70.dp)
                    .background(getAvgColor(Util.avg(value)), RoundedCornerShape(global.dimens.roundedCorner))
                    .clickable {
                        global.marksDepthLevel = MarksDepthLevel.Subject
                        global.subjectToShow = key
                    }
            }

            // In AMOLED mode the block has no fill, so the divider carries the tint. Otherwise the
            // divider is black against the tinted fill.
            val divider = if (settings.useAmoledMode.checked.value) Modifier
                .width(10.dp)
                .fillMaxHeight()
                .background(getAvgColor(Util.avg(value)))
            else Modifier
                .width(10.dp)
                .fillMaxHeight()
                .background(Color.Black)

            // Builds the grade list shown right of the block. Every mark but the last is included
            // only when its grade is a substring of the digit string, so "1" or "5" pass but "N"
            // or "1-" do not. Grades 1, N, 3, A give "1, 3, A".
            var text = ""

            for (i in 0 until value.size - 1)
            {
                if ("0123456789".contains(value[i].grade))
                {
                    text += value[i].grade + ", "
                }
            }

            // The last grade is always appended, with no trailing comma. This needs at least one
            // mark: on an empty list the loop runs zero times and value[-1] throws
            // IndexOutOfBoundsException.
            text += value[value.size - 1].grade

            // Adds a gap above every subject except the first. indexOf scans the key set, so each
            // subject costs one pass over the keys.
            if (global.marks.keys.indexOf(key) > 0) Box(Modifier.height(10.dp))

            Row(
                marksContainerModifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            )
            {
                Row(gradeContainerModifier, horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically)
                {
                    Text(
                        key.uppercase(),
                        Modifier.width(70.dp),
                        color = Color.White,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                    Box(divider)
                    // The decimal point from Util.avg becomes a comma for display. Only a
                    // three-character result is checked, so "1,5" and any longer string are shown
                    // unchanged.
                    var avg = Util.avg(value).replace(".", ",")
                    // drops a zero decimal, e.g. "5,0" becomes "5"
                    if (avg.length == 3)
                    {
                        if (avg[2] == '0')
                            avg = avg[0].toString()
                    }
                    Text(
                        avg,
                        Modifier.width(70.dp),
                        color = Color.White,
                        fontSize = 28.sp,
                        textAlign = TextAlign.Center
                    )
                }
                // Takes the row's remaining width after the 150 dp block and centres the grade
                // text in it, with 10 dp side padding.
                Box(
                    Modifier
                        .fillMaxSize()
                        .weight(1f), contentAlignment = Alignment.TopStart)
                {
                    Box(modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 10.dp), contentAlignment = Alignment.Center)
                    {
                        Text(text, color = Color.White, fontSize = 22.sp)
                    }
                }
            }
        }
        // Bottom space lets the last row scroll above the floating buttons. A default 56 dp button
        // plus 10 dp padding on each side needs 76 dp, under the 80 dp here.
        Spacer(Modifier.height(80.dp))
    }
    // Emitted as a second top-level child after the list. The button row is aligned to the bottom
    // centre of a box that fills the available size.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart)
    {
        Row(Modifier.align(Alignment.BottomCenter), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top)
        {
            // Switches the screen element rather than the marks depth level, so NewMarksScreen
            // replaces the whole marks browser. Its back handler writes ScreenElement.Marks to
            // return.
            FloatingActionButton(
                onClick =
                {
                    global.currentScreenElement = ScreenElement.NewMarks
                },
                modifier = Modifier
                    .padding(10.dp)
                    .background(Color.Black, RoundedCornerShape(global.dimens.roundedCorner)),
                containerColor = Color.Black,
                contentColor = pastelYellow
            )
            {
                // fillMaxSize(0.5f) makes the icon half the button's size in each direction.
                Icon(Icons.Filled.List, "Afficher les nouvelles notes", modifier = Modifier.fillMaxSize(0.5f))
            }
            // Opens FinalMarksScreen the same way, by writing the screen element.
            FloatingActionButton(
                onClick =
                {
                    global.currentScreenElement = ScreenElement.FinalMarks
                },
                modifier = Modifier
                    .padding(10.dp)
                    .background(Color.Black, RoundedCornerShape(global.dimens.roundedCorner)),
                containerColor = Color.Black,
                contentColor = pastelYellow
            )
            {
                Icon(Icons.Filled.Star, "Afficher les notes finales", modifier = Modifier.fillMaxSize(0.5f))
            }
        }
    }
}

/**
 * Shows one subject: a back button and an average badge, the subject's full name from
 * global.subjectNameMap, then its marks, each opening MarksDetail on click. Every lookup uses !!,
 * so global.subjectToShow must be a key of both maps or a NullPointerException is thrown.
 */
@Composable
fun MarksSubject() {
    // System back goes up to the all-subjects level, not to another screen element.
    BackHandler { global.marksDepthLevel = MarksDepthLevel.All }
    val scroll = rememberScrollState()

    Column(
        modifier = Modifier
            .fillMaxWidth().padding(horizontal = 5.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top) {
            backButtonFactory[BackButtonType.MarksAll]()
            Box(Modifier.weight(1f))
            // Average badge. The border always takes the opaque band colour, while the fill is
            // black in AMOLED mode and the transparent tint otherwise.
            Box(
                Modifier
                    .width(70.dp)
                    .height(70.dp)
                    .border(
                        global.dimens.borderWidth,
                        getAvgColor(Util.avg(global.marks[global.subjectToShow]!!), true),
                        RoundedCornerShape(global.dimens.roundedCorner)
                    )
                    .background(
                        color = if (settings.useAmoledMode.checked.value) Color.Black else getAvgColor(
                            Util.avg(global.marks[global.subjectToShow]!!)
                        ),
                        shape = RoundedCornerShape(global.dimens.roundedCorner)
                    )
                    .padding(
                        vertical = 15.dp
                    ), contentAlignment = Alignment.Center
            ) {
                // Uses the same comma formatting as MarksAll, with the average computed again from
                // this subject's list.
                val roundedAvg = Util.avg(global.marks[global.subjectToShow]!!).replace(".", ",")
                // A whole average such as "2,0" is shown as just "2"
                Text(
                    text = if (roundedAvg.length == 3 && roundedAvg[2] == '0') roundedAvg[0].toString() else roundedAvg,
                    color = Color.White,
                    fontSize = 25.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }

        Spacer(Modifier.height(20.dp))

        // The name header sits outside the scrolling column, so it stays fixed while the marks
        // scroll.
        val subjectName = global.subjectNameMap[global.subjectToShow]!!

        Text(
            text = subjectName, modifier = Modifier
                .fillMaxWidth()
                .border(
                    global.dimens.borderWidth, pastelYellow,
                    RoundedCornerShape(global.dimens.roundedCorner)
                )
                .background(
                    color = if (settings.useAmoledMode.checked.value) Color.Black else pastelYellowTransparent,
                    shape = RoundedCornerShape(global.dimens.roundedCorner)
                )
                .padding(horizontal = 10.dp, vertical = 20.dp),
            color = Color.White,
            fontSize = 30.sp,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(20.dp))

        Column(modifier = Modifier.verticalScroll(scroll), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Marks are shown in list order, with a 10 dp gap before every mark after the first.
            global.marks[global.subjectToShow]!!.forEachIndexed { i, mark ->
                if (i>0)
                    Spacer(Modifier.height(10.dp))

                Box(
                    Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Modifier order sets the layout. The 5 dp side padding sits outside the
                    // rounded fill, the 10 dp vertical padding sits inside it, and clickable comes
                    // last, so clicks register only on the content area inside that vertical
                    // padding.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 5.dp)
                            .background(
                                color = if (settings.useAmoledMode.checked.value) Color.Black else getAvgColor(mark.grade),
                                shape = RoundedCornerShape(global.dimens.roundedCorner)
                            )
                            .padding(vertical = 10.dp)
                            .clickable {
                                // Stores the mark before switching to Detail. MarksDetail reads
                                // global.markToShow for every field it shows.
                                global.markToShow = mark
                                global.marksDepthLevel = MarksDepthLevel.Detail
                            },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The fixed 70 dp grade column keeps the themes aligned whatever the
                        // length of the grade.
                        Box(
                            modifier = Modifier
                                .width(70.dp)
                                .align(Alignment.CenterVertically),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(mark.grade, color = Color.White, fontSize = 30.sp)
                        }
                        Box(
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .weight(1f), contentAlignment = Alignment.CenterStart
                        ) {
                            Text(text = mark.theme, color = Color.White, fontSize = 20.sp)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows one mark's grade badge, theme, weight and date, all read from global.markToShow. Unlike
 * MarksSubject, the whole column scrolls, header included.
 */
@Composable
fun MarksDetail() {
    // System back goes up one level to the subject list, which still reads the unchanged
    // global.subjectToShow.
    BackHandler {
        global.marksDepthLevel = MarksDepthLevel.Subject
    }
    val state = rememberScrollState()


    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 5.dp)
            .verticalScroll(state),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,

        ) {
            // Uses the MarksSubject back button entry, not the MarksAll entry used by the other
            // screens here.
            backButtonFactory.get(BackButtonType.MarksSubject)()
            Box(
                modifier = Modifier
                    .weight(1f)
            )
            // The single mark is wrapped in a one-element list, so its colour goes through the
            // same Util.avg path as a subject average.
            Box(
                modifier = Modifier
                    .width(70.dp)
                    .height(70.dp)
                    .border(
                        global.dimens.borderWidth,
                        getAvgColor(Util.avg(mutableListOf(global.markToShow)), true),
                        shape = RoundedCornerShape(global.dimens.roundedCorner)
                    )
                    .background(
                        if (settings.useAmoledMode.checked.value) {
                            Color.Black
                        } else {
                            getAvgColor(Util.avg(mutableListOf(global.markToShow)))
                        }
                    )
                    .padding(vertical = 15.dp),
                contentAlignment = Alignment.Center
            ) {
                // Shows the grade as stored, without the upper-casing MarkGrade applies.
                Text(
                    global.markToShow.grade,
                    color = Color.White,
                    fontSize = 25.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
        Spacer(modifier = Modifier.height(20.dp))
        Row(
            modifier = Modifier
        ) {
            Text(
                global.markToShow.theme,
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        global.dimens.borderWidth,
                        pastelYellow,
                        shape = RoundedCornerShape(global.dimens.roundedCorner)
                    )
                    .background(
                        if (settings.useAmoledMode.checked.value) {
                            Color.Black
                        } else {
                            pastelYellowTransparent
                        }
                    )
                    .padding(vertical = 20.dp),
                color = Color.White,
                fontSize = 30.sp,
                textAlign = TextAlign.Center
            )
        }
        Spacer(modifier = Modifier.height(20.dp))
        // Weight row: a fixed 150 dp label box on the left, with the value right-aligned in the
        // remaining width. The decimal point becomes a comma, so "0.5" shows as "0,5".
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 5.dp)
                .background(
                    if (settings.useAmoledMode.checked.value) {
                        Color.Black
                    } else {
                        pastelYellowTransparent
                    },
                    RoundedCornerShape(global.dimens.roundedCorner)
                )
                .padding(horizontal = 10.dp, vertical = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .width(150.dp)
                    .align(Alignment.CenterVertically),
                contentAlignment = Alignment.CenterStart
            ) {
                Text("Váha:", color = Color.White, fontSize = 20.sp)
            }
            Box(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .weight(1f),
                contentAlignment = Alignment.CenterEnd
            ) {
                Text(
                    global.markToShow.weight.replace(".", ","),
                    color = Color.White,
                    fontSize = 20.sp
                )
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
        // The date row repeats the weight row's layout and AMOLED fill choice.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 5.dp)
                .background(
                    if (settings.useAmoledMode.checked.value) {
                        Color.Black
                    } else {
                        pastelYellowTransparent
                    },
                    RoundedCornerShape(global.dimens.roundedCorner)
                )
                .padding(horizontal = 10.dp, vertical = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .width(150.dp)
                    .align(Alignment.CenterVertically),
                contentAlignment = Alignment.CenterStart
            ) {
                Text("Datum:", color = Color.White, fontSize = 20.sp)
            }
            Box(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .weight(1f),
                contentAlignment = Alignment.CenterEnd
            ) {
                // date part of an ISO timestamp, shown as "day. month. year"
                val date = global.markToShow.date.split("T")[0]
                // The date part must be year-month-day. With fewer than two hyphens, index [1] or
                // [2] below throws IndexOutOfBoundsException, and text without "T" is used whole.
                val year = date.split("-")[0]
                val month = date.split("-")[1]
                Text(
                    text = date.split("-")[2] + ". " + month + ". " + year,
                    color = Color.White,
                    fontSize = 20.sp
                )
            }
        }
    }
}
