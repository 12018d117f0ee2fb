/*
 * Chooses a startup path and fills the shared global state with timetable and marks. With a saved
 * account, an online start loads fresh data behind the splash screen and an offline start reads
 * cached files; without an account the sign-in screen is shown. Both loading paths end in
 * launchContinue, which parses the data, loads lecture notes, starts the connectivity poller once
 * and shows a status. The launched flag, reset by launchStart, lets only the first completion
 * switch to the main timetable screen.
 */
package com.mirenia.solon

import android.content.Context
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

fun launchStart(ctx: Context) {
    global.launched = false

    when (Account.haveSaved()) {
        true -> {
            if (Util.internetAvail(ctx)) {
                global.currentScreen = Screen.Splash

                remoteLoad(ctx)
            } else {
                localLoad(ctx)
            }
        }

        false -> {
            global.noSignInBackHandle = true
            global.currentScreen = Screen.SignIn
        }
    }
}

fun remoteLoad(ctx: Context) {
    when (global.isAPISetUp) {
        false -> {
            // On the first run the API is set up, then both documents are fetched and written to
            // the same files that localLoad reads when offline.
            CoroutineScope(Dispatchers.IO).launch {
                setupAPI()

                global.timetableJSON = networkRequestFactory.perform(NetworkRequestType.Timetable)
                global.marksJSON = networkRequestFactory.perform(NetworkRequestType.Marks)

                Util.saveStringToFile(global.filePaths.timetable, global.timetableJSON.toString())
                Util.saveStringToFile(global.filePaths.marks, global.marksJSON.toString())

                launchContinue(ctx, global.timetableJSON, global.marksJSON)
            }
        }

        true -> {
            CoroutineScope(Dispatchers.IO).launch {
                launchContinue(ctx, networkRequestFactory.perform(NetworkRequestType.Timetable), networkRequestFactory.perform(NetworkRequestType.Marks))
            }
        }
    }
}

fun localLoad(ctx: Context) {
    // When offline, the student identity and the marks endpoint URL are derived from the cached
    // user data file.
    global.userData = JSONObject(Util.fileToString(global.filePaths.userData))
    global.studentId = Parsing.getStudentId()
    global.studentClass = Parsing.getStudentClass()
    global.apiEndPoints.marks = global.apiEndPoints.apiBase + "/v1/students/${global.studentId}/marks/list"

    launchContinue(ctx, JSONObject(Util.fileToString(global.filePaths.timetable)), JSONObject(Util.fileToString(global.filePaths.marks)))
}

fun launchContinue(ctx: Context, timetable: JSONObject, marks: JSONObject) {
    global.timetable = Parsing.parseTimetable(timetable)
    global.marks = Parsing.parseMarks(marks)
    global.newMarks = Parsing.parseNewMarks(marks)

    Util.loadLectureNotes()
    Util.csvToLectureNotes()

    // This flag keeps a single poller running, however many times loading completes.
    when (global.internetAwaitListenerRunning) {
        false -> setOnInternetAvailListener(ctx)
        true -> {}
    }

    // Reloads started by the poller arrive here with launched already true, so they keep the
    // current screen.
    when (global.launched) {
        false -> {
            global.currentScreen = Screen.Main
            global.currentScreenElement = ScreenElement.Timetable
        }
        true -> {}
    }

    global.launched = true
    global.refreshed = true
    refreshButtonContentColor.value = Color.White

    when (Util.internetAvail(ctx)) {
        true -> statusFactory.show(StatusType.NameRole)
        false -> statusFactory.show(StatusType.NoInternet)
    }
}

private fun setOnInternetAvailListener(ctx: Context) {
    global.internetAwaitListenerRunning = true

    var previousAvailability = Util.internetAvail(ctx);

    // Polls connectivity every second and reloads once the connection comes back
    CoroutineScope(Dispatchers.IO).launch {
        // The loop has no exit condition.
        while (true) {
            // On an offline-to-online change, availability is recorded and a reload starts. While
            // the device stays offline, the no-internet status is shown again every second.
            if (Util.internetAvail(ctx) && !previousAvailability) {
                previousAvailability = Util.internetAvail(ctx)

                CoroutineScope(Dispatchers.IO).launch {
                    remoteLoad(ctx)
                }
            } else if (!previousAvailability) {
                previousAvailability = Util.internetAvail(ctx)

                showStatus("Bez připojení k internetu.")
            } else {
                previousAvailability = Util.internetAvail(ctx)
            }
            delay(1000L)
        }
    }
}
