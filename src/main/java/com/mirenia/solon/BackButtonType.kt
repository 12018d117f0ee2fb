/*
 * Names which navigation step a back button performs, and serves as the key for BackButtonFactory.
 */
package com.mirenia.solon

enum class BackButtonType {
    Menu,
    MarksSubject,
    MarksAll,
}
