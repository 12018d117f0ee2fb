/*
 * Serves as the one implementation of perform, mapping each NetworkRequestType to a blocking
 * OkHttp call. Token posts a password-grant form with the global credentials and returns {"token":
 * access_token}. The other types GET their global endpoint with a Bearer global.token header and
 * return the parsed body. Any status other than 200 yields the shared responseError; IOException
 * and JSONException propagate to the caller.
 */
package com.mirenia.solon

import java.io.IOException
import kotlin.collections.mapOf
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.Headers.Companion.headersOf
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

object NetworkRequestFactory: NetworkRequestInterface {
    private val client = OkHttpClient()
    /**
     * This single instance is returned for every failed request of any type, and setupAPI detects
     * it with has("error").
     */
    private val responseError = JSONObject(mapOf("error" to "error"))
    override fun perform(type: NetworkRequestType): JSONObject {
        when (type) {
            NetworkRequestType.Token -> {
                val response = post(
                    global.apiEndPoints.token, headersOf(), FormBody.Builder()
                        .add("grant_type", "password")
                        .add("username", global.username)
                        .add("password", global.password)
                        .add("client_id", "test_client")
                        .add("scope", "openid offline_access profile sol_api")
                        .build()
                )
                // Only exactly 200 succeeds. A null body becomes the string "null", which
                // JSONObject rejects with JSONException.
                if (response.code == 200) {

                    return JSONObject(
                        mapOf(
                            "token" to JSONObject(response.body?.string().toString())
                                .getString("access_token")
                        )
                    )

                } else {
                    // The body is never read on this path, so closing releases the connection.
                    response.close()
                    return responseError
                }
            }



            NetworkRequestType.Timetable -> {
                return getAPI(global.apiEndPoints.timetable)
            }

            NetworkRequestType.Marks -> {
                return getAPI(global.apiEndPoints.marks)
            }

            NetworkRequestType.UserData -> {
                return getAPI(global.apiEndPoints.userData)
            }







        }
    }
    @Throws(IOException::class)
    private fun get(url: String, headers: Headers): Response{
        val request = Request.Builder().url(url).headers(headers).get().build()
        // execute() runs synchronously and blocks the calling thread until the response arrives.
        return client.newCall(request).execute()
    }

    @Throws(IOException::class)
    private fun post(url: String, headers: Headers, body: FormBody): Response {
        val request =
            Request.Builder().url(url).headers(headers).post(body).build()
        return client.newCall(request).execute()
    }

    @Throws(IOException::class, JSONException::class)
    private fun getAPI(url: String): JSONObject{
        val response = get(url,headersOf("Content-Type","application/x-www-form-urlencoded","Authorization","Bearer ${global.token}"))
        if(response.code == 200) {
            // A 200 reply whose body is not a JSON object throws JSONException instead of
            // returning responseError.
            return JSONObject(response.body?.string().toString())
        }else{
            response.close()
            return responseError
        }

    }
}
