/*
 * Enumerates eight screen elements, from the timetable and mark views through to sign-out.
 */
package com.mirenia.solon

enum class ScreenElement {
    Timetable,
    Marks,
    NewMarks,
    FinalMarks,
    Menu,
    About,
    Settings,
    SignOut
}
