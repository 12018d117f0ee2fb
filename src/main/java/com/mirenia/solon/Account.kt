/*
 * Keeps credentials in a two-line file, username first, and mirrors them into global.username and
 * global.password. haveSaved loads them, save writes them in that order, and isValid checks them
 * by requesting a token.
 */
package com.mirenia.solon

import java.io.File

class Account(val username: String, val password: String, private val error: Int) {
    companion object {
        private fun parseAccountDataFile(): Account {
            val lines = File(global.fileDir, global.filePaths.accountData).readLines()

            return Account(
                username = lines[0],
                password = lines[1],
                error = 0
            )
        }

        fun haveSaved(): Boolean {
            return if(Util.fileExists(global.filePaths.accountData) && !Util.fileIsEmpty(global.filePaths.accountData)) {
                val account = parseAccountDataFile()
                global.username = account.username
                global.password = account.password
                // Parsing always sets error to 0, so a readable file yields true.
                account.error == 0
            }
            else {
                // A missing or empty file is created empty and false returned.
                File(global.fileDir, global.filePaths.accountData).createNewFile()
                false
            }
        }

        fun save(acc: Account): Boolean {
            val output = acc.username + "\n" + acc.password
            return Util.saveStringToFile(global.filePaths.accountData, output)
        }

        fun isValid(acc: Account): Boolean {
            // Credentials stay in global even when validation fails.
            global.username = acc.username
            global.password = acc.password

            val response = networkRequestFactory.perform(NetworkRequestType.Token)

            return if(response.has("token")) {
                // Valid only if the token lacks a quoted error.
                !response.getString("token").contains("\"error\"")
            }
            else false
        }
    }
}
