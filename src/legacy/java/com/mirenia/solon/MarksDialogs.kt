/*
 * Shows two dialogs about marks kept in the shared global state. The teacher dialog prints that
 * teacher's entry as plain text. The subsection dialog looks up the subsection's marks in
 * global.marks.summerMarks and shows their average, with a button beside it for the average
 * method. Below that, a three-column table lists each mark with its weight and value.
 */
package com.mirenia.solon

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun TeacherMarksDialog (teacherName: String, onDismiss: () -> Unit) {
    // With an empty buttons slot the dialog offers no button of its own, so it closes only through
    // onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        text = {
            Text(global.teacherMarks[teacherName].toString())
        },
        buttons = {},
    )
}

@Composable
fun SubsectionDialog (subsection: String, dismiss: () -> Unit) {
    // This guard means the `!!` lookups below never hit a missing key; for an unknown subsection
    // the dialog draws nothing at all.
    if (!global.marks.summerMarks.mapMarksAll.containsKey(subsection)) {
        return
    }
    // Remembered state, so the chosen method survives recomposition; each new dialog starts at
    // Total.
    var averageMethod by remember { mutableStateOf(AverageMethod.Total) }
    // Total passes the subsection's weight sum from mapWeightSums to getAverage, and any other
    // method uses getAverageNaive. If the lookup gives null, `?.` makes the average null.
    val average = if (averageMethod == AverageMethod.Total) global.marks.summerMarks.mapMarksAll[subsection]?.getAverage(global.marks.summerMarks.mapWeightSums[subsection]) else global.marks.summerMarks.mapMarksAll[subsection]?.getAverageNaive()

    AlertDialog(onDismissRequest = dismiss, buttons = {}, text = {
        val tableTitleHeight = 30.dp
        Column (horizontalAlignment = Alignment.CenterHorizontally) {
            Row (Modifier
                .padding(horizontal = 15.dp)
                .padding(top = 5.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text("Průměr:", fontWeight = FontWeight.Bold, fontSize = 23.sp)
                Spacer(Modifier.width(5.dp))
                // A null average is shown as the literal text "null".
                Text(average?.toString() ?: "null", fontSize = 23.sp)
                Spacer(Modifier.width(15.dp))
                IconButton(onClick = ::switchAvg) {
                    Icon(Icons.Default.Sync, "change average method")
                }
            }
            // The three columns are parallel lists built by index from the same mark list: the
            // MarkData, its weight and its value. For three marks, each list has three entries.
            // Each renderer in rows casts its item to its own column's type, so changing the order
            // of the lists or the renderers would throw a ClassCastException.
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
