/*
 * Shared pastel palette in which each Transparent variant repeats its pair's RGB with alpha 0x80
 * instead of 0xFF, which is about half opacity.
 */
package com.mirenia.solon.ui.theme

import androidx.compose.ui.graphics.Color

val pastelYellow = Color(0xFFFDFD96)
val pastelYellowTransparent = Color(0x80FDFD96)
val pastelGreen = Color(0xFF77DD77)
val pastelGreenTransparent = Color(0x8077DD77)
val pastelOrange = Color(0xFFFFB347)
val pastelOrangeTransparent = Color(0x80FFB347)
val pastelOrangeDark = Color(0xFFFF8C42)
val pastelOrangeDarkTransparent = Color(0x80FF8C42)
val pastelRed = Color(0xFFFF6961)
val pastelRedTransparent = Color(0x80FF6961)
