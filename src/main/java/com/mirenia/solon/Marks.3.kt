package com.mirenia.solon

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
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mirenia.solon.ui.theme.pastelYellow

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
        // Each entry is one row: the key is shown uppercased, and the colours come from the
        // average of its marks.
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

            // Both branches open the subject view on click. AMOLED mode draws only a coloured
            // border, while the normal mode fills the background.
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

            // The divider is the inverse of the container: coloured in AMOLED mode, where the box
            // is unfilled, and black on the filled background.
            val divider = if (settings.useAmoledMode.checked.value) Modifier
                .width(10.dp)
                .fillMaxHeight()
                .background(getAvgColor(Util.avg(value)))
            else Modifier
                .width(10.dp)
                .fillMaxHeight()
                .background(Color.Black)

            var text = ""

            // Only digit grades are listed, each followed by ", ". The last grade is added below
            // without this check, so it always shows.
            for (i in 0 until value.size - 1)
            {
                if ("0123456789".contains(value[i].grade))
                {
                    text += value[i].grade + ", "
                }
            }

            // Expects at least one mark per subject. With an empty list, index value.size - 1 is
            // -1 and this throws.
            text += value[value.size - 1].grade

            // Adds a 10.dp gap above every row except the first. indexOf scans the keys, so each
            // row costs a linear lookup.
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
                    // The average is shown with a decimal comma. The trim below only applies to
                    // three-character values, so "5,0" becomes "5" but "10,0" and "2,5" stay as
                    // they are.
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
        // Leaves 80.dp at the end so the last row can scroll clear of the bottom buttons.
        Spacer(Modifier.height(80.dp))
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart)
    {
        // The buttons are aligned to the bottom centre of a full-size box, so they stay fixed
        // while the list scrolls.
        Row(Modifier.align(Alignment.BottomCenter), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top)
        {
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
                Icon(Icons.Filled.List, "Afficher les nouvelles notes", modifier = Modifier.fillMaxSize(0.5f))
            }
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
