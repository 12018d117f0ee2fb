/*
 * Shows one lecture's note card: a heading with its number and name, an editable note field, and a
 * button that opens a dropdown for the note type. The card reads and writes this lecture's entry
 * in global.lectureNotes through state holders, so edits and type changes recompose it directly.
 * The dropdown's open flag belongs to this composition and is shared with
 * TimetableLectureNoteMenu.
 */
package com.mirenia.solon

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mirenia.solon.ui.theme.pastelYellow

/**
 * Content of the lesson details dialog: the lesson's name and number, its note text and the note
 * type. Every change is written to the lecture notes file at once.
 */
@Composable
fun LectureDetails(lecture: Int) {
    // With no entry for this lecture, the function returns at once and draws nothing.
    val lectureNote = global.lectureNotes[lecture] ?: return
    val isExpanded = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(global.dimens.roundedCorner)

    Column(
        modifier = Modifier
            .background(Color.Black, shape)
            .border(global.dimens.borderWidth, pastelYellow, shape)
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("${lectureNote.number}. ${lectureNote.lectureName}", color = Color.White, fontSize = 26.sp)
        Spacer(Modifier.height(10.dp))
        // The field keeps no text of its own and shows note.value. Typed text appears only because
        // onValueChange writes it back, and the save then runs on every keystroke.
        TextField(
            value = lectureNote.note.value,
            onValueChange = {
                lectureNote.note.value = it
                Util.saveLectureNotes()
            },
            placeholder = { Text("Poznámka") },
            colors = TextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = Color.Black,
                unfocusedContainerColor = Color.Black,
                cursorColor = pastelYellow
            )
        )
        Spacer(Modifier.height(10.dp))
        // The Box makes the button the DropdownMenu's anchor, so the menu opens at the button.
        Box {
            Button(
                onClick = { isExpanded.value = true },
                colors = ButtonDefaults.buttonColors(containerColor = Color.Black, contentColor = pastelYellow),
                modifier = Modifier.border(global.dimens.borderWidth, pastelYellow, shape)
            ) {
                Text(lectureNote.type.value.name)
            }
            DropdownMenu(expanded = isExpanded.value, onDismissRequest = { isExpanded.value = false }) {
                // TimetableLectureNoteMenu returns a function of the menu's ColumnScope. Calling
                // it with this lays its items out inside this menu, and passing isExpanded gives
                // them the same open flag.
                TimetableLectureNoteMenu(isExpanded)(this)
            }
        }
    }
}
