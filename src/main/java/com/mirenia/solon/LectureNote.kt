/*
 * Holds one lecture's note text and category; note and type are Compose states, so edits recompose
 * the UI that reads them.
 */
package com.mirenia.solon

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

data class LectureNote(
    var id: Int,
    var note: MutableState<String> = mutableStateOf(""),
    var type: MutableState<LectureNoteType> = mutableStateOf(LectureNoteType.Normal),
    var number: Int,
    var lectureName: String
)
