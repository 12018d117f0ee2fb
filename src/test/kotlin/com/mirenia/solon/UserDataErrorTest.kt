/*
 * Checks that when the user request fails after sign-in, the app keeps the userdata.json saved
 * earlier and leaves the API marked as not set up. For this, the class adds an account with no
 * user data to a copy of the sample data before its tests run.
 */
package com.mirenia.solon

import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test

class UserDataErrorTest : AppTest() {
    companion object {
        /** The sample data with one more account, whose user the stand-in can't serve (it answers 500). */
        @BeforeClass
        @JvmStatic
        fun dataWithAnAccountWithoutUser() {
            val data = JSONObject(File("stubs/school-api-data.json").readText())
            data.getJSONArray("accounts").put(JSONObject().put("username", "bez.udaju").put("password", "heslo789"))
            val file = File.createTempFile("school-api-data", ".json").apply { deleteOnExit() }
            file.writeText(data.toString())
            // Points the test setup at the extended copy; this runs once, before any test of this
            // class.
            System.setProperty("solon.stubData", file.path)
        }
    }

    @Test
    fun failedUserRequestKeepsTheSavedUserData() {
        global.fileDir = ctx.filesDir
        val saved = """{"fullName":"Jana Nováková","userType":"student"}"""
        file("userdata.json").writeText(saved)
        global.username = "bez.udaju"
        global.password = "heslo789"
        setupAPI()
        // The failed request leaves the saved user data byte for byte as it was.
        assertEquals(saved, file("userdata.json").readText())
        assertFalse(global.isAPISetUp)
    }
}
