/*
 * Checks that a start without network shows the timetable saved by an earlier online session, and
 * that once online the status turns to the user's name and role.
 */
package com.mirenia.solon

import org.junit.Test

class OfflineStartTest : AppTest() {
    @Test
    fun offlineStartShowsCachedDataAndReloadsOnceOnline() {
        // The files an earlier online start left behind.
        global.fileDir = ctx.filesDir
        global.username = "jana.novakova"
        global.password = "heslo123"
        setupAPI()
        Util.saveStringToFile(global.filePaths.timetable, networkRequestFactory.perform(NetworkRequestType.Timetable).toString())
        Util.saveStringToFile(global.filePaths.marks, networkRequestFactory.perform(NetworkRequestType.Marks).toString())
        // Resets the API session and user data left from writing the files, so the launch starts
        // as a fresh offline start.
        global.isAPISetUp = false
        global.userData = org.json.JSONObject()

        launch(online = false, account = jana)
        waitForStatus("Bez připojení k internetu.")
        waitFor("Pondělí")
        setOnline(true)
        waitForStatus("Jana Nováková – Student")
    }
}
