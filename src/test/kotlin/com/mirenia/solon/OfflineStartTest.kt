package com.mirenia.solon

import org.junit.Test

class OfflineStartTest : AppTest() {
    @Test
    fun offlineStartShowsCachedDataAndReloadsOnceOnline() {
        // An online start leaves the cached files behind.
        launch(account = "jana.novakova\nheslo123").close()
        waitForStatus("Jana Nováková – Student")
        global.isAPISetUp = false
        launch(online = false)
        waitForStatus("Bez připojení k internetu.")
        waitFor("Pondělí")
        setOnline(true)
        waitForStatus("Jana Nováková – Student")
    }
}
