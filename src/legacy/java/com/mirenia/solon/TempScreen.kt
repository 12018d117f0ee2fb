/*
 * Detours to a screen or element by storing the target in shared global state, then switching the
 * current value to Temp so the dispatchers here render the stored target; every element branch
 * draws nothing.
 */
package com.mirenia.solon

import androidx.compose.runtime.Composable

/** Shows the temporary screen stored in `global.tempScreen`. */
@Composable
fun TempScreen() {
    when(global.tempScreen) {
        Screen.Temp -> {}
        Screen.Main -> MainScreen()
        Screen.Splash -> SplashScreen()
        Screen.SignIn -> SignInScreen()
        Screen.Settings -> SettingsScreen()
    }
}

fun showTempScreen(screen: Screen) {
    global.returnToTempScreen = true
    global.tempScreen = screen
    // Set last, so the target and return flag are already stored when Temp becomes current.
    global.currentScreen = Screen.Temp
}

/** For showing temporary elements that would otherwise appear on the [Screen.Main] screen  */
@Composable
fun TempScreenElement() {
    when(global.tempScreenElement) {
        ScreenElement.Temp -> {}
        ScreenElement.Timetable -> {}
        ScreenElement.Marks -> {}
        ScreenElement.NewMarks -> {}
        ScreenElement.FinalMarks -> {}
        ScreenElement.Menu -> {}
        ScreenElement.About -> {}
        ScreenElement.SignOut -> {}
    }
}

/**
 * Unlike showTempScreen, sets no return flag.
 */
fun showTempScreenElement(element: ScreenElement) {
    global.tempScreenElement = element
    global.currentScreenElement = ScreenElement.Temp
}
