/*
 * Draws the about screen: system back and the back button lead to the menu, then come the logo,
 * two captions, a divider and two key-value rows. AboutTableRow shows its value as plain text, or
 * as a tappable link when a link is given. The two HorizontalLine overloads draw pastelYellow
 * dividers.
 */
package com.mirenia.solon

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mirenia.solon.ui.theme.pastelYellow

@Composable
fun AboutScreen() {
    // System back is intercepted and only switches global.currentScreenElement to Menu.
    BackHandler {
        global.currentScreenElement = ScreenElement.Menu
    }

    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        backButtonFactory.get(BackButtonType.Menu).invoke()
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Image(
                painter = painterResource(id = R.drawable.solon_just_yellow),
                contentDescription = "Solon logo",
                modifier = Modifier.size(200.dp)
            )
            Text(text="Přehlednost je podstata", modifier = Modifier.padding(10.dp), color=Color.White, fontSize = 30.sp, fontStyle = FontStyle.Italic)
            Text(text="Odlehčená verze mobilní aplikace Škola OnLine", modifier = Modifier.padding(10.dp), color=Color.White, fontSize = 25.sp, textAlign = TextAlign.Center)

            HorizontalLine()

            AboutTableRow("Vývoj", "@ExampleDev", "https://code.example/ExampleDev/solon")
            // getAppVersion may return null, or a versionName that is null; in either case the row
            // shows N/A.
            AboutTableRow("Verze aplikace", Util.getAppVersion(LocalContext.current)?.versionName ?: "N/A")
        }
    }
}

/**
 * Divider with 20 dp of space above and below: a 2 dp bar spanning 80% of the available width,
 * e.g. 320 dp in a 400 dp wide column.
 */
@Composable
fun HorizontalLine() {
    Spacer(modifier = Modifier.height(20.dp))
    Spacer(
        modifier = Modifier
            .height(2.dp)
            .background(pastelYellow)
            .fillMaxWidth(0.8f)
    )
    Spacer(modifier = Modifier.height(20.dp))
}

/**
 * A line of the given height and width, e.g. the divider of a fraction.
 */
@Composable
fun HorizontalLine(height: Dp, width: Dp) {
    Spacer(
        modifier = Modifier
            .height(height)
            .width(width)
            .background(pastelYellow)
    )
}

/**
 * Key on the left, value on the right; link defaults to the empty string, which means no link.
 */
@Composable
fun AboutTableRow(
    key: String,
    value: String,
    link: String = ""
) {
    // Padding comes before background, so the black rounded box sits 10 dp inside the row's outer
    // bounds.
    Row(
        modifier = Modifier
            .padding(10.dp)
            .background(Color.Black, RoundedCornerShape(global.dimens.roundedCorner))
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(text=key, color=Color.White, fontSize=20.sp, textAlign = TextAlign.Start)
        // The weighted spacer takes all leftover width, pushing the value to the row's end.
        Spacer(modifier = Modifier.weight(1f))
        // A non-empty link makes the value yellow, underlined and tappable; the URI handler is
        // read only in this branch.
        if(link != "") {
            val uriHandler = LocalUriHandler.current
            Text(
                text = value,
                modifier = Modifier.clickable {
                    // Tapping hands link to the composition's URI handler.
                    uriHandler.openUri(link)
                },
                color = pastelYellow,
                fontSize = 20.sp,
                textAlign = TextAlign.End,
                textDecoration = TextDecoration.Underline,
            )
        }
        else {
            Text(text = value, color = Color.White, fontSize = 20.sp, textAlign = TextAlign.End)
        }
    }
}
