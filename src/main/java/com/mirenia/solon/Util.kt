/*
 * Static helpers for the app's data. File helpers resolve relative paths against `global.fileDir`
 * and turn failures into false or an empty string. `avg` computes a weighted grade average.
 * Lecture notes persist as CSV. `loadLectureNotes` first fills `global.lectureNotes` with a blank
 * note for every timetable subject and then overlays the saved file, and `saveLectureNotes` writes
 * the whole map back. The timetable must be loaded before notes are loaded, because saved notes
 * are only applied to ids already in the map.
 */
package com.mirenia.solon

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.pm.PackageInfoCompat
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlin.io.readText
import kotlin.io.writeText
import kotlin.math.abs

class Util{
    companion object{
        /**
         * Creates the file when missing and replaces any existing content. Returns false if
         * creation fails or the file is not writable.
         */
        fun saveStringToFile(filePath: String, content: String): Boolean{
            val file = File(global.fileDir,filePath)
            if (!file.exists()) {
                try {
                    file.createNewFile()
                }
                catch (e: IOException){
                    return false
                }
            }
            if (file.canWrite()) {
                file.writeText(content, Charsets.UTF_8)
                return true
            }
            return false
        }

        /**
         * A missing, unreadable or failing file all give "", the same as an empty file.
         */
        fun fileToString(filePath: String) : String {
            val file = File(global.fileDir, filePath)
            return if (file.exists() && file.canRead()) {
                try {
                    file.readText()
                } catch (e: IOException) {
                    ""
                }
            } else {
                ""
            }
        }

        fun fileExists(filePath: String): Boolean {
            val file = File(global.fileDir, filePath)

            return file.exists()
        }

        /**
         * Reads the whole file and expects it to exist, since `readText` throws on a missing file.
         */
        fun fileIsEmpty(filePath: String): Boolean {
            val file = File(global.fileDir, filePath)
            return file.readText() == ""
        }

        /**
         * Only cellular or Wi-Fi transports count. No active network gives null capabilities and
         * so false, and other transports such as Ethernet also give false.
         */
        fun internetAvail(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            if (capabilities != null) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return true
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return true
                }
            }
            return false
        }

        /**
         * A file that is already absent counts as a successful delete. Otherwise the result of
         * `File.delete` is returned.
         */
        fun deleteFile(path: String): Boolean{
            val file = File(global.fileDir,path)
            return if (!file.exists()) {
                true
            }
            else {
                try {
                    file.delete()
                }
                catch (e: IOException){false}
            }
        }

        /**
         * Leaves out marks whose grade is empty or not a digit (the caller's list is not changed),
         * then averages by weight. Grades 1 (weight 2) and 3 (weight 1) give 5/3, rounded to
         * "1.67".
         */
        fun avg(marks: List<Mark>): String{
            val marks = marks.toMutableList()
            var weightedSum = 0.0f
            // Iterates over a copy so that removing from `marks` inside the loop does not disturb
            // the iteration.
            marks.toList().forEach {
                // A grade is kept when it is a substring of the digit string, so "5" passes but
                // "2.5" does not.
                if(it.grade.isEmpty() || !"0123456789".contains(it.grade)) marks.remove(it)
                else{
                    weightedSum += it.grade.toFloat()*it.weight.toFloat()
                }
            }
            var weights: MutableList<Float> = mutableListOf()
            marks.forEach{ weights += it.weight.toFloat()}
            // If every mark was left out, 0/0 gives NaN. `Math.round` turns that into 0, so the
            // result is "0.0".
            val result = Math.round((weightedSum/sum(weights))*100f)
            return (result/100f).toString().replace(",",".")
        }

        private fun sum(nums: List<Float>): Float{
            var total = 0.0f
            nums.forEach { total += it }
            return total
        }

        data class AppVersion(val versionName: String, val versionNumber: Long)

        /**
         * Uses the flags overload from Android 13 (TIRAMISU) on. Any exception gives null. A null
         * `versionName` becomes the text "null".
         */
        fun getAppVersion(context: Context): AppVersion? {
            try {
                val pkgMan = context.packageManager
                val pkgName = context.packageName
                val pkgInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    pkgMan.getPackageInfo(pkgName, PackageManager.PackageInfoFlags.of(0))
                } else {
                    pkgMan.getPackageInfo(pkgName, 0)
                }
                return AppVersion(pkgInfo.versionName.toString(), PackageInfoCompat.getLongVersionCode(pkgInfo))
            }
            catch (e: Exception){
                return null
            }
        }

        /**
         * Hashes "date[index]" with MD5 and packs the first four digest bytes, first byte highest,
         * into an Int. The same day and subject position always give the same id.
         */
        fun getLectureId(date: String, subjectIndex: Int): Int{
            val source = "$date[$subjectIndex]"
            val bytes = MessageDigest.getInstance("MD5").digest(source.toByteArray())
            var number = 0
            bytes.take(4).forEach { byte ->
                number = number shl 8 or (byte.toInt() and 0xFF) // Bitaritmetik
            }
            return abs(number)
        }

        /**
         * Expects lines of the form id,type,note. Lines that are blank or have fewer than three
         * fields are skipped.
         */
        fun csvToLectureNotes(){
            val csv = fileToString(global.filePaths.lectureNotes)
            csv.lines().forEach{
                if(!it.isBlank()){
                    val splitted = it.split(",")
                    if(splitted.size >= 3){
                        val id = splitted[0].trim().toInt()
                        val type = splitted[1].trim().toLectureNoteType()
                        var note = splitted[2].trim()
                        // Commas inside a note split it, so fields from the fourth on are
                        // rejoined. "7,Normal,a,b" gives the note "a,b".
                        for(i in 3 until splitted.size){
                            note+=","+splitted[i]
                        }
                        // Undoes the escapes of lectureNotesToCsvString: \n and \r are line breaks,
                        // \\ a backslash.
                        note = Regex("""\\(.)""").replace(note) {
                            when (it.groupValues[1]) { "n" -> "\n"; "r" -> "\r"; else -> it.groupValues[1] }
                        }
                        // Ids not in the map are skipped through the safe call. New state objects
                        // replace the old ones rather than setting their values.
                        global.lectureNotes.get(id)?.note = mutableStateOf(note)
                        global.lectureNotes.get(id)?.type = mutableStateOf(type)
                    }
                }
            }
        }

        /**
         * One line per map entry, in HashMap iteration order. The type is written with its
         * `toString`.
         */
        fun lectureNotesToCsvString(hashMap: HashMap<Int, LectureNote>): String{
            var fullCsv: String = ""
            hashMap.forEach{
                val key = it.key
                val lectureNote = it.value
                val type = lectureNote.type.value
                // Backslashes and line breaks are escaped, so each note stays on its own line.
                val note = lectureNote.note.value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r")
                val csvString = "$key,$type,$note\n"
                fullCsv += csvString
            }
            return fullCsv
        }

        fun loadLectureNotes(){
            global.timetable.forEach { day ->
                var subjectIndex = 0
                day.subjects.forEach { subject ->
                    val id = getLectureId(day.date, subjectIndex)
                    // `put` replaces any existing entry with a blank note, discarding in-memory
                    // text until the CSV overlay below restores saved notes.
                    global.lectureNotes.put(id, LectureNote(id, mutableStateOf(""), mutableStateOf(LectureNoteType.Normal), subject.number.toInt(), subject.name))
                    subjectIndex += 1
                }
            }
            csvToLectureNotes()
        }

        fun saveLectureNotes(){
            // Rewrites the whole file from the current map.
            saveStringToFile(global.filePaths.lectureNotes, lectureNotesToCsvString(global.lectureNotes))
        }
    }
}
