/*
 * Defines five fixed values naming what is showing; holding one picks exactly one.
 */
package com.mirenia.solon

enum class IsShowing {
    Timetable, Marks, Menu, About, Settings
}
