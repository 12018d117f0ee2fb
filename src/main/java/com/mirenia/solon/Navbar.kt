/*
 * Draws a centered row of three tab buttons (Timetable, Marks, Menu), with a refresh button in
 * front of them when the settings flag is on. Each button's content color lives in file-level
 * state. A tab click gives its own button pastelYellow, sets the other two to white and sets
 * global.currentScreenElement. A refresh click that finds internet access starts remoteLoad, shows
 * the loading status and tints the refresh icon.
 */
package com.mirenia.solon

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.mirenia.solon.ui.theme.pastelYellow

/**
 * These states live outside the composable, so highlights persist across recompositions; Timetable
 * starts highlighted.
 */
private var timetableColor = mutableStateOf(pastelYellow)
private var marksColor = mutableStateOf(Color.White)
private var menuColor = mutableStateOf(Color.White)
/**
 * Public, unlike the tab colors; nothing in this file resets it after a refresh sets it to
 * pastelYellow.
 */
var refreshButtonContentColor = mutableStateOf(Color.White)

@Composable
fun NavbarScreen() {
    val context = LocalContext.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // Set before any Spacer reads it, so every gap is 30dp, or 15dp when the refresh button
        // adds a fourth button.
        var navbarSpacing = 30.dp
        if (settings.showRefreshButton.checked.value) {
            navbarSpacing = 15.dp
            Button(
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Black,
                    refreshButtonContentColor.value
                ),
                onClick = {
                    if (Util.internetAvail(context)) {
                        remoteLoad(context)
                        statusFactory.show(StatusType.Loading)
                        refreshButtonContentColor.value = pastelYellow
                    }
                },
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_round_refresh_24),
                    contentDescription = "Icon to Refresh Timetable"
                )
            }
            Spacer(modifier = Modifier.width(navbarSpacing))
        }
        // The second positional argument is contentColor, the highlight driven by timetableColor.
        Button(
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Black,
                timetableColor.value
            ),
            onClick = {
                timetableColor.value = pastelYellow
                marksColor.value = Color.White
                menuColor.value = Color.White
                global.currentScreenElement = ScreenElement.Timetable
            },
        ) {
            Text(text = "Timetable")
        }
        Spacer(modifier = Modifier.width(navbarSpacing))
        Button(
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Black,
                marksColor.value
            ),
            onClick = {
                timetableColor.value = Color.White
                marksColor.value = pastelYellow
                menuColor.value = Color.White
                global.currentScreenElement = ScreenElement.Marks
                global.marksDepthLevel = MarksDepthLevel.All
            },
        ) {
            Text(text = "Marks")
        }
        Spacer(modifier = Modifier.width(navbarSpacing))
        Button(
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Black,
                menuColor.value
            ),
            onClick = {
                timetableColor.value = Color.White
                marksColor.value = Color.White
                menuColor.value = pastelYellow
                global.currentScreenElement = ScreenElement.Menu
            },
        ) {
            Text(text = "Menu")
        }
    }
}
