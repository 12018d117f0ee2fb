package com.mirenia.solon

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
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
import com.mirenia.solon.ui.theme.pastelYellow
import java.time.format.DateTimeFormatter

/**
 * These flags are top-level snapshot state, so every composable that reads them recomposes when
 * they change.
 */
var showNewMarksDialog by mutableStateOf(false)
var showFinalMarksDialog by mutableStateOf(false)

@Composable
fun MarksScreen () {
    Animate(global.marksDepthLevel) { index ->
    }
}

@Composable
fun NewMarksScreen () {
    // With `enabled = false` this handler does not intercept system back, so the lambda does not
    // run while it stays disabled.
    BackHandler(false) {
        global.currentScreenElement = ScreenElement.Marks
    }
    val scrollState = rememberScrollState()
    Column (horizontalAlignment = Alignment.CenterHorizontally) {
        Row (verticalAlignment = Alignment.CenterVertically) {
            backButtonFactory[BackButtonType.MarksAll].invoke()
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
            for ((name, subsections) in global.newMarks) {
                // Subjects with no new marks are skipped, so no card is drawn with only a title.
                if (subsections.size > 0) {
                    val shape = RoundedCornerShape(global.dimens.roundedCorner)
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
                                    // The label reads as the grade followed by its weight, e.g. "1
                                    // * 2". The background colour is derived from the grade.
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
                                    // Dates are shown as zero-padded day, month and four-digit
                                    // year, separated by ". ".
                                    Text(mark.editDate.format(
                                        DateTimeFormatter.ofPattern("dd. MM. yyyy")), color = Color.White)
                                }
                            }
                            HorizontalLine()
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun TeacherMarksDialog (teacherName: String, onDismiss: () -> Unit) {
    // The dialog shows the map value's `toString()`. A teacher missing from `teacherMarks`
    // displays as "null".
    AlertDialog(
        onDismissRequest = onDismiss,
        text = {
            Text(global.teacherMarks[teacherName].toString())
        },
        buttons = {},
    )
}

@Composable
fun MarksFraction (numerator: String, denominator: String) {
    Box {
        Column (Modifier.background(Color.Black, RoundedCornerShape(5.dp)), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(numerator, Modifier.padding(start = 5.dp, end = 5.dp, top = 1.dp, bottom = 1.dp), fontWeight = FontWeight.Bold)
            // When the numerator is "0" the divider is replaced by a spacer of the same 3.dp by
            // 10.dp size, so the fraction keeps its height and width either way.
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
@Composable
fun SubsectionDialog (subsection: String, dismiss: () -> Unit) {
    // An unknown subsection shows no dialog at all. This guard is also what keeps the later `!!`
    // lookups from throwing.
    if (!global.marks.summerMarks.mapMarksAll.containsKey(subsection)) {
        return
    }
    // The method is remembered per dialog instance and starts at Total each time the dialog enters
    // composition.
    var averageMethod by remember { mutableStateOf(AverageMethod.Total) }
    // Total passes the subsection's weight sum to `getAverage`, while Simple uses
    // `getAverageNaive`. The result is nullable because it comes from a map lookup.
    val average = if (averageMethod == AverageMethod.Total) global.marks.summerMarks.mapMarksAll[subsection]?.getAverage(global.marks.summerMarks.mapWeightSums[subsection]) else global.marks.summerMarks.mapMarksAll[subsection]?.getAverageNaive()

    AlertDialog(onDismissRequest = dismiss, buttons = {}, text = {
        val tableTitleHeight = 30.dp
        Column (horizontalAlignment = Alignment.CenterHorizontally) {
            Row (Modifier
                .padding(horizontal = 15.dp)
                .padding(top = 5.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text("Průměr:", fontWeight = FontWeight.Bold, fontSize = 23.sp)
                Spacer(Modifier.width(5.dp))
                // A null average is printed as the literal text "null" instead of leaving the row
                // empty.
                Text(average?.toString() ?: "null", fontSize = 23.sp)
                Spacer(Modifier.width(15.dp))
                IconButton(onClick = ::switchAvg) {
                    Icon(Icons.Default.Sync, "change average method")
                }
            }
            // The three columns are built index-aligned from the same subsection list (mark,
            // weight, value), and each renderer in `rows` casts its item by position, so the
            // column order here must match the renderer order below. The `!!` lookups rely on the
            // early return at the top of this function.
            Table(listOf(
                MutableList<MarkData>(global.marks.summerMarks.mapMarksAll[subsection]!!.size) { i -> global.marks.summerMarks.mapMarksAll[subsection]!![i] },
                MutableList<Int>(global.marks.summerMarks.mapMarksAll[subsection]!!.size) { i -> global.marks.summerMarks.mapMarksAll[subsection]!![i].weight },
                MutableList<Double?>(global.marks.summerMarks.mapMarksAll[subsection]!!.size) { i -> global.marks.summerMarks.mapMarksAll[subsection]!![i].value }), mutableListOf("Známky", "Váha", "Hodnota"), Modifier.height(tableTitleHeight), rowSep = 100f, rows = listOf(
                 {item, modifier -> MarkGrade(grade = (item as MarkData).grade, modifier = modifier) },
                    {item, modifier -> Text((item as Int).toString(), modifier) },
                    {item, modifier -> Text((item as Double?).toString(), modifier) }
            ), widths = listOf(1f, 1f, 1f))
        }
    })
}

@Composable
fun MarkGrade (grade: String, uses: Int = 1, modifier: Modifier = Modifier) {
    // The grade is shown in upper case. Its background colour is computed from the original grade
    // string.
    Text(grade.uppercase(), style = TextStyle(shadow = Shadow(
        Color.Black, Offset(5f,5f), 10f
    )), color = Color.White, modifier = modifier.background(getAvgColor(grade, true), RoundedCornerShape(global.dimens.roundedCorner)))
}
