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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mirenia.solon.ui.theme.pastelYellow
import com.mirenia.solon.ui.theme.pastelYellowTransparent

@Composable
fun MarksDetail() {
    // The system back gesture returns to the subject level, the same target as the MarksSubject
    // back button in the header row.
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
            getBackButtonFactory().get(BackButtonType.MarksSubject)()
            // This weighted empty box takes up the free width, pushing the grade badge to the
            // right edge.
            Box(
                modifier = Modifier
                    .weight(1f)
            )
            // The single mark is wrapped in a list so the same average-to-colour lookup can colour
            // it. The border call passes true and the background call does not, so the two colours
            // may differ.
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
                        5.dp,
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
            // A fixed 150 dp label column keeps the "Váha:" and "Datum:" values lined up between
            // the rows.
            Box(
                modifier = Modifier
                    .width(150.dp)
                    .align(Alignment.CenterVertically),
                contentAlignment = Alignment.CenterStart
            ) {
                Text("Váha:", color = Color.White, fontSize = 20.sp)
            }
            // The weighted box fills the rest of the row, and CenterEnd right-aligns the value.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .weight(1f),
                contentAlignment = Alignment.CenterEnd
            ) {
                // The weight is shown with a decimal comma, so "1.5" appears as "1,5".
                Text(
                    global.markToShow.weight.replace(".", ","),
                    color = Color.White,
                    fontSize = 20.sp
                )
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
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
                // This assumes a "year-month-day" date before any "T"; a date with fewer than
                // three "-" parts makes the index [1] or [2] throw. "YYYY-MM-DD" is shown as "DD.
                // MM. YYYY", with any leading zeros kept.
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
