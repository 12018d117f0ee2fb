/*
 * Draws a square black back-arrow button with a pastel-yellow rounded border, inset from the start
 * edge. The caller's onClick is passed straight through, so the button changes no state itself. A
 * top-level value also exposes the factory that builds these buttons for each navigation case.
 */
package com.mirenia.solon

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.mirenia.solon.ui.theme.pastelYellow

/**
 * Alias for the BackButtonFactory singleton, so callers can write backButtonFactory[type] to get a
 * ready composable.
 */
val backButtonFactory = BackButtonFactory

@Composable
fun BackButton(onClick: () -> Unit) {
    // The start padding sits on the outer Box, so the 10 dp gap falls outside the border rather
    // than inside the button.
    Box(modifier = Modifier
        .padding(start = 10.dp)) {
        // Border width and corner radius come from global.dimens, and width and height are both
        // fixed at 70 dp, which makes the button square.
        Button(
            onClick = onClick,
            modifier = Modifier
                .border(
                    global.dimens.borderWidth,
                    pastelYellow,
                    RoundedCornerShape(global.dimens.roundedCorner)
                )
                .width(70.dp)
                .height(70.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Black,
                contentColor = Color.White
            )
        ) {
            // The 30 dp icon is the only content and takes the button's contentColor, so it draws
            // white on black.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
                modifier = Modifier.size(30.dp)
            )
        }
    }

}
