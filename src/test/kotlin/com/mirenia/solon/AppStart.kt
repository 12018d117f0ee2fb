package com.mirenia.solon

import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Test

/**
 * The start (README): MainActivity launched on an online device, pointed at the school API
 * stand-in; prints what the first screen shows and the toolbar status. Types and taps nothing.
 */
class AppStart : AppTest() {
    @Test
    fun startApp() {
        println("School API stand-in: ${api.apiBase}")
        launch()
        rule.waitUntil(30_000) { global.currentScreen != Screen.Splash }
        rule.waitForIdle()
        println("Screen: ${global.currentScreen}")
        println(rule.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        println("Toolbar status: ${global.status}")
    }
}
