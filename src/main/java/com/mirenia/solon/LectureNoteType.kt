/*
 * Kinds of lecture note stored in LectureNote.type; Normal is the default.
 */
package com.mirenia.solon

enum class LectureNoteType {
    Normal,
    Writing,
    Speaking,
    Other
}
