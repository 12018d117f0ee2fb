/*
 * Stand-in for the school's web API, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver that serves the paths the app calls (sign-in token, user, timetable,
 * marks) from the accounts and data of one JSON file (sample: stubs/school-api-data.json).
 * Dates are computed from offsets in that file: timetable days from the Monday of the current
 * week, marks from today.
 */
package schoolapi

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class SchoolApiServer(dataFile: File) {
    private val data = JSONObject(dataFile.readText())
    private val tokens = HashMap<String, JSONObject>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The API base the app is pointed at (its solon.apiBase setting). */
    val apiBase: String
        get() = "http://127.0.0.1:${server.address.port}/solapi/api"

    fun start(): SchoolApiServer {
        server.createContext("/solapi/api/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, JSONObject().put("error", e.toString()))
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/solapi/api")
        if (path == "/connect/token" && exchange.requestMethod == "POST") return token(exchange)
        if (exchange.requestMethod != "GET") return reply(exchange, 405, JSONObject().put("error", "method_not_allowed"))
        val account = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
            ?: return reply(exchange, 401, JSONObject().put("error", "invalid_token"))
        val user = account.getJSONObject("user")
        val marksPath = Regex("/v1/students/([^/]+)/marks/list").matchEntire(path)
        when {
            path == "/v1/user" -> reply(exchange, 200, user)
            path == "/v1/timeTable" -> reply(exchange, 200, timetable(studentIds(user).first()))
            marksPath != null -> {
                val id = marksPath.groupValues[1]
                if (id in studentIds(user)) reply(exchange, 200, marks(id))
                else reply(exchange, 403, JSONObject().put("error", "forbidden"))
            }
            else -> reply(exchange, 404, JSONObject().put("error", "not_found"))
        }
    }

    private fun token(exchange: HttpExchange) {
        val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&").filter { it.contains("=") }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val accounts = data.getJSONArray("accounts")
        val account = (0 until accounts.length()).map { accounts.getJSONObject(it) }.firstOrNull {
            form["grant_type"] == "password" && it.getString("username") == form["username"] && it.getString("password") == form["password"]
        } ?: return reply(exchange, 400, JSONObject().put("error", "invalid_grant"))
        val token = UUID.randomUUID().toString()
        tokens[token] = account
        reply(exchange, 200, JSONObject().put("access_token", token).put("token_type", "Bearer"))
    }

    /** A student sees their own data, a parent that of each child. */
    private fun studentIds(user: JSONObject): List<String> {
        if (user.getString("userType") != "parent") return listOf(user.getString("personID"))
        val children = user.getJSONArray("children")
        return (0 until children.length()).map { children.getJSONObject(it).getString("id") }
    }

    private fun timetable(studentId: String): JSONObject {
        val monday = LocalDate.now().with(DayOfWeek.MONDAY)
        val week = data.getJSONObject("students").getJSONObject(studentId).getJSONArray("week")
        val days = JSONArray()
        for (i in 0 until week.length()) {
            val day = week.getJSONObject(i)
            val date = monday.plusDays(day.getLong("dayOffset")).atStartOfDay()
            days.put(JSONObject().put("date", date.format(dateTime)).put("schedules", day.getJSONArray("schedules")))
        }
        return JSONObject().put("days", days)
    }

    private fun marks(studentId: String): JSONObject {
        val student = data.getJSONObject("students").getJSONObject(studentId)
        val source = student.getJSONArray("marks")
        val marks = JSONArray()
        for (i in 0 until source.length()) {
            val mark = source.getJSONObject(i)
            val now = LocalDateTime.now().withNano(0)
            marks.put(JSONObject()
                .put("markText", mark.getString("markText"))
                .put("weight", mark.getString("weight"))
                .put("subjectId", mark.getString("subjectId"))
                .put("theme", mark.getString("theme"))
                .put("markDate", now.minusDays(mark.getLong("markDaysAgo")).toLocalDate().atStartOfDay().format(dateTime))
                .put("editDate", now.minusDays(mark.getLong("editDaysAgo")).minusHours(1).format(dateTime)))
        }
        return JSONObject().put("marks", marks).put("subjects", student.getJSONArray("subjects"))
    }

    private fun reply(exchange: HttpExchange, code: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private val dateTime = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
}
