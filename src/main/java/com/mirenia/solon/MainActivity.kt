/*
 * Starts the app: on creation it paints the window black, stores the app's files directory in
 * global, loads settings from the settings file, calls launchStart and then builds the Compose
 * tree. That tree animates between the Splash, SignIn and Main screens according to
 * global.currentScreen. MainScreen stacks a toolbar box, a content area and a navbar box in a
 * black column. The content area animates between its own screens according to
 * global.currentScreenElement.
 */
package com.mirenia.solon

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.mirenia.solon.ui.theme.SolonTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.Black.toArgb()
        window.setBackgroundDrawable(resources.getDrawable(R.drawable.black))
        // Set first, so any code later in onCreate that reads global.fileDir finds it already
        // assigned.
        global.fileDir = applicationContext.filesDir
        settings = Util.fileToString(global.filePaths.settings).toSettingsData()
        launchStart(applicationContext)
        setContent {
            SolonTheme {
                Animate(animatable = global.currentScreen) { screen ->
                    when (screen){
                        Screen.Splash -> SplashScreen()
                        Screen.SignIn -> SignInScreen()
                        // When global.launched is false, the Main branch emits nothing and leaves
                        // the black window background showing.
                        Screen.Main -> if (global.launched) MainScreen()
                    }
                }
            }
        }
    }

    @Composable
    fun MainScreen(){
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(modifier = global.modifiers.bar, contentAlignment = Alignment.Center) {
                ToolbarScreen()
            }
            // weight(1f) gives this box all the height left over by the toolbar and navbar boxes.
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                // This is keyed apart from global.currentScreen, so switching content here leaves
                // the toolbar and navbar in place.
                Animate(animatable = global.currentScreenElement) { screen ->
                    when (screen) {
                        ScreenElement.Timetable -> TimetableScreen()
                        ScreenElement.Marks -> MarksScreen()
                        ScreenElement.NewMarks -> NewMarksScreen()
                        ScreenElement.FinalMarks -> FinalMarksScreen()
                        ScreenElement.Menu -> MenuScreen()
                        ScreenElement.About -> AboutScreen()
                        // Settings shows its switches in the content area.
                        ScreenElement.Settings -> SettingsScreen()
                        ScreenElement.SignOut -> SignOutScreen()
                    }
                }
            }
            Box(modifier = global.modifiers.bar, contentAlignment = Alignment.Center) {
                NavbarScreen()
            }
        }
    }
}
