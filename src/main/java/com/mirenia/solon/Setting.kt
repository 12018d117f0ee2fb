/*
 * One toggle setting whose checked flag is Compose state, so bound switches recompose; toString
 * gives the id#name#checked line that toSettingsData parses.
 */
package com.mirenia.solon

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class Setting(auxId: SettingsId, auxName: String, auxChecked: Boolean) {
    var id: SettingsId = auxId
    var name: String = auxName
    var checked: MutableState<Boolean> = mutableStateOf(auxChecked)

    override fun toString(): String {
        return "$id#$name#${checked.value}"
    }
}
