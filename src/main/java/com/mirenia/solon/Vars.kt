/*
 * Holds app-wide mutable state in a companion object: credentials and token, timetable and marks
 * data, screen size, offline and network flags, API endpoints and cache file names. Other classes
 * read and write these fields directly.
 */
package com.mirenia.solon

import java.io.File
import okhttp3.OkHttpClient

class Vars {
    companion object {
        var selectedDay = 0

        var width = 0
        var height = 0

        var fileDir = File("")

        val subjectNameMap = mutableMapOf<String, String>()

        val dayMap = mutableMapOf<Int, Day>()
        val dayList = mutableListOf<Day>()
        var days = listOf<Day>()

        var marksJSON = ""

        var dayCounter = 0

        var marks = mutableMapOf<String, MutableList<Mark>>()

        var username: String = ""
        var password: String = ""

        /**
         * One HTTP client instance shared by every caller through Vars.
         */
        val client = OkHttpClient()

        var dayEndString = ""

        /**
         * True while the sign-in password field is hidden; both sign-in fragments toggle it.
         */
        var isChecked = true

        var marksAvailOffline = false
        var timeTableAvailOffline = false
        var isAPISetUp = false

        const val apiBaseUrl = "https://aplikace.skolaonline.cz/solapi/api"
        const val tokenUrl = "$apiBaseUrl/connect/token"
        const val userDataUrl = "$apiBaseUrl/v1/user"
        const val timeTableUrl = "$apiBaseUrl/v1/timeTable"

        var token: String = ""
        var userData: String = ""

        var studentId: String = ""
        var syid: String = ""
        /**
         * The template is evaluated once when the companion is initialized; later changes to
         * studentId or syid do not update it unless marksUrl is reassigned.
         */
        var marksUrl = "$apiBaseUrl/v1/students/${studentId}/marks/list?SemesterId=${syid}"

        const val timeTableFilePath = "timetable.json"
        const val marksFilePath = "marks.json"
        const val userDataFilePath = "userdata.json"
        const val accountDataFilePath = "account_data.txt"

        var resetNav: Boolean = false

        var internetAvail: Boolean = false
    }
}
