/*
 * Shows the app's status line: `ToolbarScreen` reads `global.status`, which `showStatus` sets. It
 * picks a font size from the text's length and passes the status to `Animate`, whose lambda draws
 * the row with the text it is given. A spinner sits beside the text. It is only placed when the
 * animations setting is checked, and its visibility follows the shared `showLoadingIcon` flag.
 */
package com.mirenia.solon

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mirenia.solon.ui.theme.pastelYellow

/**
 * Compose state, so changing it from anywhere recomposes the readers below and shows or hides the
 * spinner.
 */
internal var showLoadingIcon by mutableStateOf(false)

fun showStatus(text: String) {
    global.status = text
}

val statusFactory = StatusFactory

@Composable
fun ToolbarScreen() {
    // Reassigned on every composition before it is read, so the remembered starting value of 25.sp
    // is always overwritten.
    val toolbarTextSizeAdaptive = remember{ mutableStateOf(25.sp) }

    // Shrink the text for longer statuses
    toolbarTextSizeAdaptive.value = if(global.status.length > 28) 20.sp else 25.sp
    // Later checks override earlier ones, so the longest threshold passed wins. Length 42 becomes
    // 20.sp, then 16.sp, then 12.sp, and stays at 12.sp.
    if(global.status.length > 32) toolbarTextSizeAdaptive.value = 16.sp
    if(global.status.length > 40) toolbarTextSizeAdaptive.value = 12.sp
    if(global.status.length > 45) toolbarTextSizeAdaptive.value = 10.sp

    Animate(global.status) { targetText ->
            Row(
                modifier = Modifier.padding(10.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ){
                // Draws the text handed in by `Animate`, while the size was computed from the
                // current `global.status`.
                Text(
                    text = targetText,
                    fontSize = toolbarTextSizeAdaptive.value,
                    color = Color.White
                )
                // When animations are off the spinner is never composed, so `showLoadingIcon` has
                // no visible effect.
                if(settings.useAnimations.checked.value) {
                    AnimatedVisibility(
                        visible = showLoadingIcon,
                        content = {
                            LoadingAnimation()
                        }
                    )
                }
            }
        }
}

/**
 * A small spinner shown beside the status text while new data loads.
 */
@Composable
fun LoadingAnimation() {
    CircularProgressIndicator(
        modifier = Modifier.padding(start = 10.dp).size(20.dp),
        color = pastelYellow,
        strokeWidth = 3.dp
    )
}
