/*
 * Holds app-wide state in one Global instance, exposed as the top-level global: file names,
 * endpoint URLs, dimensions, loaded timetable, marks, notes and user data, credentials, and
 * navigation flags. Properties backed by mutableStateOf make Compose readers recompose when they
 * are written, while plain vars change silently. Every lateinit property throws
 * UninitializedPropertyAccessException if it is read before something assigns it. The file also
 * parses lecture-note type names and wraps content in an optional slide-and-fade transition.
 */
package com.mirenia.solon

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mirenia.solon.ui.theme.pastelYellow
import java.io.File
import java.util.HashMap
import org.json.JSONObject

/**
 * Created once as global, so every screen reads and writes the same fields.
 */
class Global {
    val filePaths = FilePaths()
    val apiEndPoints = APIEndPoints()
    val dimens = Dimens()
    val modifiers = Modifiers()
    lateinit var fileDir: File
    var noSignInBackHandle: Boolean = false
    lateinit var timetableJSON: JSONObject
    var userData: JSONObject = JSONObject()
    var timetable: List<Day> = listOf()
    lateinit var settings: SettingsData
    var lectureNotes = HashMap<Int, LectureNote>()
    lateinit var marks: Map<String, List<Mark>>
    lateinit var newMarks: Map<String, List<Mark>>
    lateinit var marksJSON: JSONObject
    var subjectNameMap = HashMap<String, String>()
    lateinit var token: String
    lateinit var studentId: String
    lateinit var studentClass: String
    var username = ""
    var password = ""

    /**
     * Compose state, so writing currentScreen or currentScreenElement redraws the composables that
     * read them.
     */
    var currentScreen by mutableStateOf(Screen.Main)
    var currentScreenElement by mutableStateOf(ScreenElement.Timetable)
    var status by mutableStateOf("")
    var isAPISetUp by mutableStateOf(false)
    var launched by mutableStateOf(false)
    /**
     * A plain Boolean, not state, so changing it triggers no recomposition.
     */
    var internetAwaitListenerRunning = false
    var refreshed by mutableStateOf(false)

    var marksDepthLevel by mutableStateOf(MarksDepthLevel.All)
    var subjectToShow by mutableStateOf("")
    var markToShow by mutableStateOf(Mark())

    var currentLectureNumber = 0
    var selectedLecture = 0


    /**
     * Bare file names with no directory part.
     */
    inner class FilePaths {
        val accountData = "account_data.txt"
        val timetable = "timetable.json"
        val userData = "userdata.json"
        val marks = "marks.json"
        val settings = "settings.txt"
        val lectureNotes = "lecture_notes.csv"
    }

    inner class APIEndPoints {
        /**
         * The system property solon.apiBase, when set, points the app at another server, such as
         * the stand-in in stubs/.
         */
        val apiBase = System.getProperty("solon.apiBase") ?: "https://aplikace.skolaonline.cz/solapi/api"
        /**
         * Each URL is built once from apiBase when APIEndPoints is constructed, so setting the
         * property afterwards does not change an existing Global.
         */
        val token = "$apiBase/connect/token"
        val userData = "$apiBase/v1/user"
        val timetable = "$apiBase/v1/timeTable"
        /**
         * Declared var, unlike the other endpoints, so it can be reassigned.
         */
        var marks = "$apiBase/v1/students/<student id>/marks/list"
    }

    inner class Modifiers {
        /**
         * Uses a fresh Dimens() for each value, giving a 5.dp pastelYellow border with 8.dp
         * corners on a 100.dp-high full-width bar.
         */
        var bar = Modifier
            .fillMaxWidth()
            .height(100.dp)
            .padding(20.dp)
            .border(Dimens().borderWidth, pastelYellow, RoundedCornerShape(Dimens().roundedCorner))
    }

    inner class Dimens {
        val borderWidth = 5.dp
        val roundedCorner = 8.dp
    }
}

fun String.toLectureNoteType(): LectureNoteType {
    // The match is exact and case-sensitive, so "speaking" falls through to Normal.
    when (this) {
        "Speaking" -> return LectureNoteType.Speaking
        "Normal" -> return LectureNoteType.Normal
        "Writing" -> return LectureNoteType.Writing
        "Other" -> return LectureNoteType.Other
    }
    return LectureNoteType.Normal  // Unknown values fall back to Normal
}

/**
 * Built when the file's top-level properties first initialise, and shared by the whole app.
 */
val global = Global()

/**
 * Starts from SettingsData defaults and is separate from global.settings, which stays unset until
 * assigned.
 */
var settings = SettingsData()

/**
 * New content slides up from one full height below while the old slides down out of view, both
 * fading.
 */
@Composable
fun <T> Animate(animatable: T, content: @Composable (T) -> Unit) {
    // Reads the top-level settings, not global.settings. With animations off, content is drawn
    // directly and changes of animatable switch instantly.
    if (settings.useAnimations.checked.value) AnimatedContent(
        targetState = animatable,
        modifier = Modifier
            .fillMaxSize(),
        transitionSpec = {
            slideInVertically { it } + fadeIn() togetherWith
                    slideOutVertically { it } + fadeOut()
        },
        label = "animated content"
    ) { content(it) }
    else content(animatable)
}
