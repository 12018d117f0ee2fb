/*
 * Holds one mark's grade, weight, subject, theme and date as strings, plus an edit time set when
 * the mark is created.
 */
package com.mirenia.solon

import java.time.LocalDateTime

class Mark() {
    var editDate: LocalDateTime = LocalDateTime.now()
    lateinit var grade: String
    lateinit var weight: String
    lateinit var subject: String
    lateinit var theme: String
    lateinit var date: String

    override fun toString(): String = "mark: $grade * $weight, subject: $subject, description: $theme, date: $date"
    /**
     * Builds a fresh placeholder Mark with grade and weight "0", ignoring the receiver's own
     * fields.
     */
    fun none(): Mark {
        var result = Mark()
        result.date = "-"
        result.grade = "0"
        result.subject = "Zatím žádné známky."
        result.theme = "-"
        result.weight = "0"
        return result
    }
}
