package com.mirenia.solon

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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

@Composable
fun FinalMarksScreen() {
    // System back goes to the Marks screen instead of leaving the app.
    BackHandler {
        global.currentScreenElement = ScreenElement.Marks
    }

    val scrollState = rememberScrollState()

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            val buttonType = BackButtonType.MarksAll
            val back: @Composable () -> Unit = backButtonFactory.get(buttonType)
            back()

            // weight(1f) gives the title box the row width left after the back button, so the
            // title is centred in that space.
            Box(
                Modifier.weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                // The border uses this shape and the background builds one with the same radius,
                // so the two outlines line up.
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
    // non-numeric text makes toFloat throw NumberFormatException.
    val avgFloat = avg.replace(",", ".").toFloat()

    // Ranges are half-open, so 1.49 is green and 1.5 is yellow. Anything under 1.0 or from 4.5 up
    // falls to red, and so does NaN because it matches no range.
    return when (avgFloat) {
        in (1.0f..<1.5f) -> if (isBorder) pastelGreen else pastelGreenTransparent
        in (1.5f..<2.5f) -> if (isBorder) pastelYellow else pastelYellowTransparent
        in (2.5f..<3.5f) -> if (isBorder) pastelOrange else pastelOrangeTransparent
        in (3.5f..<4.5f) -> if (isBorder) pastelOrangeDark else pastelOrangeDarkTransparent
        else -> if (isBorder) pastelRed else pastelRedTransparent
    }
}
