/*
 * Shows a confirmation screen asking whether to sign out, with a prompt warning that the app will
 * close. Navigation works by writing global.currentScreenElement: the system back gesture and the
 * "Ne" button both set it to ScreenElement.Menu. The "Ano" button deletes the stored files named
 * in global.filePaths and then ends the process, so no screen change follows it. SignOutButton
 * gives both choices the same black, bordered look.
 */
package com.mirenia.solon

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mirenia.solon.ui.theme.pastelYellow
import kotlin.system.exitProcess

@Composable
fun SignOutScreen() {
    BackHandler {
        global.currentScreenElement = ScreenElement.Menu
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // get returns a composable function, which is called at once to put the menu back button
        // at the top of the screen.
        backButtonFactory.get(BackButtonType.Menu)()
        // weight(1f) gives this column all the height left below the back button, so the prompt
        // and buttons are centred in that space.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Opravdu se chcete odhlásit? Tato akce zavře aplikaci.",
                modifier = Modifier
                    .padding(bottom = 10.dp)
                    .padding(horizontal = 10.dp),
                color = Color.White,
                fontSize = 27.sp,
                textAlign = TextAlign.Center,
                lineHeight = 40.sp
            )
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The deletions run one after another before exitProcess(0), so every file removal
                // is attempted before the process stops.
                SignOutButton(
                    onClick = {
                        // remove all locally stored user data, then quit
                        Util.deleteFile(global.filePaths.userData)
                        Util.deleteFile(global.filePaths.timetable)
                        Util.deleteFile(global.filePaths.marks)
                        Util.deleteFile(global.filePaths.accountData)
                        Util.deleteFile(global.filePaths.lectureNotes)
                        exitProcess(0)
                    }, label = "Ano")
                Spacer(Modifier.width(10.dp))
                // Declining deletes nothing and only returns to the menu.
                SignOutButton(
                    onClick = {
                        global.currentScreenElement = ScreenElement.Menu
                    }, label = "Ne")
            }
        }
    }
}

/**
 * Both choices take their click action and label from the caller, so the two buttons differ only
 * in these.
 */
@Composable
private fun SignOutButton(onClick: () -> Unit, label: String) {
    val buttonColors = ButtonDefaults.buttonColors(
        containerColor = Color.Black,
        contentColor = Color.White)
    // The border uses global.dimens for its width and corner radius and the theme's pastelYellow
    // for its colour.
    Button(
        onClick = onClick,
        modifier = Modifier.border(width = global.dimens.borderWidth, color = pastelYellow, shape = RoundedCornerShape(global.dimens.roundedCorner)),
        colors = buttonColors
    ) {
        Text(
            text = label,
            fontSize = 17.sp)
    }
}
