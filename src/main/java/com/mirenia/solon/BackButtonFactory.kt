/*
 * Maps each BackButtonType to a composable BackButton whose click changes navigation state on
 * global. Menu returns to the menu screen, and the marks types step back by setting
 * currentScreenElement or marksDepthLevel.
 */
package com.mirenia.solon

import androidx.compose.runtime.Composable

object BackButtonFactory : BackButtonFactoryInterface {

    @Composable
    override operator fun get(type: BackButtonType): @Composable () -> Unit {
        return when(type) {
            BackButtonType.Menu -> {@Composable { BackButton(onClick = { global.currentScreenElement = ScreenElement.Menu }) }}
            BackButtonType.MarksAll -> {@Composable { BackButton(onClick = {
                // From a subject back to the list; from the new or closed marks back to Marks.
                if (global.currentScreenElement == ScreenElement.Marks) global.marksDepthLevel = MarksDepthLevel.All
                else global.currentScreenElement = ScreenElement.Marks
            }) }}
            // Only the depth level changes here, so the current screen stays as it is.
            BackButtonType.MarksSubject -> {@Composable { BackButton(onClick = { global.marksDepthLevel = MarksDepthLevel.Subject }) }}
        }
    }

}
