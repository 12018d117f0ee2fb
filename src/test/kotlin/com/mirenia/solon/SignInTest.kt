/*
 * UI tests of the sign-in screen: the first start shows it, and a student or parent sign-in leads
 * to the timetable with a status naming the role. A wrong password keeps the sign-in screen and
 * shows a toast. Another test checks that the eye button unmasks the password field.
 */
package com.mirenia.solon

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SignInTest : AppTest() {
    @Test
    fun firstStartShowsSignIn() {
        launch()
        rule.onNodeWithText("Přihlásit se").assertExists()
    }

    @Test
    fun studentSignsInAndSeesTimetable() {
        launch()
        signIn("jana.novakova", "heslo123")
        waitForStatus("Jana Nováková – Student")
        // Sign-in saves the username and password on two lines of account_data.txt.
        assertEquals("jana.novakova\nheslo123", file("account_data.txt").readText())
        waitFor("Pondělí")
        rule.onNodeWithText("Přihlásit se").assertDoesNotExist()
    }

    @Test
    fun parentStatusReadsParent() {
        launch()
        signIn("marie.novakova", "rodic123")
        waitForStatus("Marie Nováková – Rodič")
    }

    @Test
    fun wrongPasswordShowsToastAndStays() {
        launch()
        signIn("jana.novakova", "spatne")
        // The toast appears only after the request fails, so the test polls for it.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Neplatné přihlašovací údaje nebo nejste připojeni k internetu, zkuste to znovu.", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Přihlásit se").assertIsDisplayed()
        assertEquals(Screen.SignIn, global.currentScreen)
    }

    @Test
    fun eyeButtonShowsAndHidesPassword() {
        launch()
        // Index 1 is the second text field, the password; while masked, its text can't be found as
        // a node.
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("heslo123")
        rule.onNodeWithText("heslo123").assertDoesNotExist()
        rule.onNodeWithContentDescription("Show password").performClick()
        rule.onNodeWithText("heslo123").assertExists()
        rule.onNodeWithContentDescription("Hide password").performClick()
        rule.onNodeWithText("heslo123").assertDoesNotExist()
    }
}
