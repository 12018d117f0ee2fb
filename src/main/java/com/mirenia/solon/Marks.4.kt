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
import com.mirenia.solon.ui.theme.PastelYellow
import com.mirenia.solon.ui.theme.PastelYellowTransparent

/**
 * Shows every mark of global.subjectToShow. That key must exist in both global.marks and
 * global.subjectNameMap, or the !! lookups below throw.
 */
@Composable
fun MarksSubject() {
    // The system back gesture returns to the all-subjects level instead of leaving the screen.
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
            // The weighted empty box takes the free width, which pushes the average box to the
            // right edge.
            Box(Modifier.weight(1f))
            // The border colour is always computed, but the fill becomes black in AMOLED mode, so
            // there the average colour shows only as the outline.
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
                // Only three-character strings can be shortened, so a longer value such as "10,0"
                // is shown unchanged.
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

        val subjectName = global.subjectNameMap[global.subjectToShow]!!

        Text(
            text = subjectName, modifier = Modifier
                .fillMaxWidth()
                .border(
                    5.dp, PastelYellow,
                    RoundedCornerShape(global.dimens.roundedCorner)
                )
                .background(
                    color = if (settings.useAmoledMode.checked.value) Color.Black else PastelYellowTransparent,
                    shape = RoundedCornerShape(global.dimens.roundedCorner)
                )
                .padding(horizontal = 10.dp, vertical = 20.dp),
            color = Color.White,
            fontSize = 30.sp,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(20.dp))

        // Only the list of marks scrolls, so the average box and subject name stay in place.
        Column(modifier = Modifier.verticalScroll(scroll), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            global.marks[global.subjectToShow]!!.forEachIndexed { i, mark ->
                if (i>0)
                    Spacer(Modifier.height(10.dp))

                Box(
                    Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {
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
                                // The Detail level reads markToShow, so the tapped mark is stored
                                // along with the level change.
                                global.markToShow = mark
                                global.marksDepthLevel = MarksDepthLevel.Detail
                            },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The fixed 70dp width keeps the grades and themes aligned from row to
                        // row, whatever the width of each grade.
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
