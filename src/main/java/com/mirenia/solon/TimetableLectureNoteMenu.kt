/*
 * Shows four dropdown items that set the note type of the currently selected lecture. Each item
 * closes the menu through the shared expanded state, writes its type into the note stored under
 * global.selectedLecture, and then saves all lecture notes.
 */
package com.mirenia.solon

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The caller owns isExpanded, and clearing it here closes the menu that shows these items.
 */
internal class TimetableLectureNoteMenu(
    private val isExpanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(dropdownMenu: ColumnScope) {
        // If the selected lecture has no note, the safe calls skip the type change, but the save
        // still runs.
        DropdownMenuItem(text = { Text("Normal") }, onClick = {
            isExpanded.value = false
            global.lectureNotes[global.selectedLecture]?.type?.value = LectureNoteType.Normal
            Util.saveLectureNotes()
        })
        DropdownMenuItem(text = { Text("Writing") }, onClick = {
            isExpanded.value = false
            global.lectureNotes[global.selectedLecture]?.type?.value = LectureNoteType.Writing
            Util.saveLectureNotes()
        })
        DropdownMenuItem(text = { Text("Speaking") }, onClick = {
            isExpanded.value = false
            global.lectureNotes[global.selectedLecture]?.type?.value = LectureNoteType.Speaking
            Util.saveLectureNotes()
        })
        DropdownMenuItem(text = { Text("Other") }, onClick = {
            isExpanded.value = false
            global.lectureNotes[global.selectedLecture]?.type?.value = LectureNoteType.Other
            Util.saveLectureNotes()
        })
    }
}
