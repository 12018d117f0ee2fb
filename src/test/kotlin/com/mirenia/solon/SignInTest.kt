package com.mirenia.solon

import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class SignInTest : AppTest() {
    @Test
    fun firstStartShowsSignIn() {
        launch()
        rule.onNodeWithText("Přihlásit se").assertExists()
    }
}
