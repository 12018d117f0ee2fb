/*
 * Mutable holder for one day's name, date text and subjects, all starting empty.
 */
package com.mirenia.solon

class Day {
    var name: String = ""
    var date: String = ""
    var subjects: MutableList<Subject> = mutableListOf()
}
