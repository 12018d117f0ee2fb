/*
 * Shows the main menu as a centred two-by-two grid of icon buttons, each with a caption
 * underneath. Every button only writes to the shared global object. Three of them set
 * currentScreenElement to SignOut, About or Settings. The fourth changes currentScreen to SignIn.
 * MenuScreen arranges the grid, and MenuButton draws each tile so all four look the same.
 */
package com.mirenia.solon

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mirenia.solon.ui.theme.pastelYellow

@Composable
fun MenuScreen() {
    // The same gap separates the buttons within a row and the two rows from each other, so the
    // grid spacing stays even in both directions.
    val spacing = 40.dp

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Sign-out changes only the screen element and leaves currentScreen as it is.
                MenuButton(
                    onClick = { global.currentScreenElement = ScreenElement.SignOut },
                    icon = Icons.AutoMirrored.Filled.ExitToApp,
                    altText = "Odhlásit se"
                )

                Spacer(Modifier.width(spacing))

                // This click first clears noSignInBackHandle and then switches the whole screen to
                // SignIn, so both changes land in the same event.
                MenuButton(
                    onClick = {
                        global.noSignInBackHandle = false
                        global.currentScreen = Screen.SignIn
                    },
                    icon = Icons.Default.AccountBox,
                    altText = "Změnit přihlášení"
                )
            }

        Spacer(Modifier.height(spacing))

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            MenuButton(
                onClick = { global.currentScreenElement = ScreenElement.About },
                icon = Icons.Default.Info,
                altText = "O aplikaci"
            )

            Spacer(Modifier.width(spacing))

            MenuButton(
                onClick = {
                    global.currentScreenElement = ScreenElement.Settings
                },
                icon = Icons.Default.Settings,
                altText = "Nastavení"
            )
        }
    }
}


@Composable
fun MenuButton(
    onClick: () -> Unit,
    icon: ImageVector,
    altText: String
) {
    // The button and its caption share this size, so the caption wraps inside the tile width
    // instead of widening the column and pushing the grid out of line.
    val buttonSize = 80.dp

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // The border takes its width and corner radius from global.dimens and draws a pastel
        // yellow outline around the fixed-size button.
        Button(
            onClick = onClick,
            modifier = Modifier
                .border(global.dimens.borderWidth, pastelYellow, RoundedCornerShape(global.dimens.roundedCorner))
                .size(buttonSize),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Black,
                contentColor = Color.White
            )
        ) {
            Icon(
                imageVector = icon,
                contentDescription = altText,
                modifier = Modifier.size(40.dp)
            )
        }

        // The padding goes on before the width, so it is counted inside buttonSize rather than
        // added to it.
        Text(
            text = altText,
            modifier = Modifier
                .padding(5.dp)
                .width(buttonSize),
            color = Color.White,
            fontSize = 17.sp,
            textAlign = TextAlign.Center
        )
    }
}
