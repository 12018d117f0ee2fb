/*
 * Wraps content in MaterialTheme with a dark scheme whose primary is pastelYellow and whose
 * background and surface are black. Other roles keep darkColorScheme's defaults.
 */
package com.mirenia.solon.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun SolonTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(primary = pastelYellow, background = Color.Black, surface = Color.Black),
        content = content
    )
}
