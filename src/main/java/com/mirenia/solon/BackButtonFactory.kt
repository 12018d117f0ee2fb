package com.mirenia.solon

import androidx.compose.runtime.Composable

object BackButtonFactory : BackButtonFactoryInterface {

    @Composable
    override fun get(type: BackButtonType): @Composable () -> Unit {
        return when(type) {
            // The when must list every BackButtonType, so a new enum constant will not compile
            // until it gets a branch here.
            BackButtonType.Menu -> {@Composable { BackButton(onClick = { }) }}
            BackButtonType.MarksAll -> {@Composable { BackButton(onClick = { }) }}
            BackButtonType.MarksSubject -> {@Composable { BackButton(onClick = { }) }}
        }
    }

}
