/*
 * Wraps the backend endpoints as suspend functions: each one builds an OkHttp request, either a
 * form POST or a GET or DELETE with query parameters, and passes it to execute, which runs it with
 * Dispatchers.IO through ExecuteRequest and returns a JSONObject. The private flag helper then
 * checks a success or status key. Failures raise ApiException with the server's msg or a fallback
 * text, though loginRequest and loginVerify return them as Result failures instead. The user id
 * from addUser or loginVerify is what the friend calls and deleteUser take.
 */
package com.lorroren.app

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Client for the backend's JSON API. An account is identified by the user id returned from
 * /adduser or a verified /loginverify.
 */
object LorrorenApi {
    /**
     * The getter reads the lorroren.api system property again on every access, so changing it
     * affects later requests. The value must end in a slash, because endpoint paths are appended
     * with no separator.
     */
    private val BASE: String get() = System.getProperty("lorroren.api", "https://service.example/")

    /**
     * A single client instance belongs to the object, with a 15 second connect timeout and a 20
     * second read timeout.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    suspend fun addUser(
        firstName: String, lastName: String, birthDate: String, mobile: String, email: String,
    ): String {
        val response = execute(
            Request.Builder().url(BASE + "api/adduser").post(
                form(
                    mapOf(
                        "user_first_name" to firstName,
                        "user_last_name" to lastName,
                        "birth_date" to birthDate,
                        "mobile_no" to mobile,
                        "email_id" to email,
                    ),
                ),
            ).build(),
        )
        if (!response.flag("success")) throw ApiException(response.optString("msg").ifBlank { "Could not create account" })
        // A missing data object or user_id becomes an empty string through orEmpty, which ifBlank
        // turns into an exception, so a blank id is never returned.
        return response.optJSONObject("data")?.optString("user_id").orEmpty()
            .ifBlank { throw ApiException("Server did not return a user id") }
    }

    /** Asks the backend to email a sign-in code. */
    suspend fun loginRequest(email: String): Result<Unit> = runCatching {
        val response = execute(
            Request.Builder().url(BASE + "api/loginrequest").post(form(mapOf("email_id" to email))).build(),
        )
        // Inside runCatching, both this throw and any exception from execute become Result.failure
        // rather than propagating to the caller.
        if (!response.flag("success")) throw ApiException(response.optString("msg").ifBlank { "Could not send the code" })
    }

    /** Verifies the emailed code; on success returns the user id. */
    suspend fun loginVerify(email: String, code: String): Result<String> = runCatching {
        val response = execute(
            Request.Builder().url(BASE + "api/loginverify")
                .post(form(mapOf("email_id" to email, "code" to code))).build(),
        )
        if (!response.flag("success")) throw ApiException(response.optString("msg").ifBlank { "Invalid or expired code" })
        // As the last expression in runCatching, the id becomes the Result's success value.
        response.optJSONObject("data")?.optString("user_id").orEmpty()
            .ifBlank { throw ApiException("Server did not return a user id") }
    }

    suspend fun fetchFriends(userId: String): List<Friend> {
        val response = execute(
            Request.Builder().url(
                (BASE + "api/userfriend").toHttpUrl().newBuilder()
                    .addQueryParameter("user_id", userId).build(),
            ).get().build(),
        )
        if (response.flag("success")) {
            // A missing data array counts as empty, which yields an empty list.
            val data = response.optJSONArray("data") ?: JSONArray()
            val friends = ArrayList<Friend>(data.length())
            for (i in 0 until data.length()) {
                // Entries that are not objects, or that Friend.fromApi maps to null, are skipped,
                // so three entries with one null give two friends.
                friends += Friend.fromApi(data.optJSONObject(i) ?: continue) ?: continue
            }
            return friends
        }
        val msg = response.optString("msg")
        // A failed response whose msg contains "no content" in any case means the user has no
        // friends and returns an empty list, and any other failure throws.
        if (!msg.contains("no content", ignoreCase = true)) throw ApiException(msg.ifBlank { "Could not load birthdays" })
        return emptyList()
    }

    suspend fun addFriend(userId: String, friend: FriendInput): Friend {
        // With Map plus, the right side wins on duplicate keys, so user_id overrides any user_id
        // coming from toFields.
        val response = execute(
            Request.Builder().url(BASE + "api/adduserfriend")
                .post(form(friend.toFields() + ("user_id" to userId))).build(),
        )
        if (!response.flag("success")) throw ApiException(response.optString("msg").ifBlank { "Could not save birthday" })
        return response.optJSONObject("data")?.let { Friend.fromApi(it) }
            ?: throw ApiException("Server did not return the saved birthday")
    }

    suspend fun updateFriend(userId: String, friendId: String, friend: FriendInput): Friend {
        // Here user_id and userfriend_id likewise override any matching keys from toFields.
        val response = execute(
            Request.Builder().url(BASE + "api/updateuserfriend")
                .post(form(friend.toFields() + mapOf("user_id" to userId, "userfriend_id" to friendId)))
                .build(),
        )
        if (!response.flag("success")) throw ApiException(response.optString("msg").ifBlank { "Could not update birthday" })
        return response.optJSONObject("data")?.let { Friend.fromApi(it) }
            ?: throw ApiException("Server did not return the updated birthday")
    }

    suspend fun deleteFriend(friendId: String) {
        val response = execute(
            Request.Builder().url(
                (BASE + "api/deleteUserfriend").toHttpUrl().newBuilder()
                    .addQueryParameter("id", friendId).build(),
            ).delete().build(),
        )
        // The delete endpoints are judged by "status" rather than "success", so a reply that
        // carries only success counts as failure.
        if (!response.flag("status")) throw ApiException(response.optString("msg").ifBlank { "Could not delete birthday" })
    }

    suspend fun deleteUser(userId: String) {
        val response = execute(
            Request.Builder().url(
                (BASE + "api/deleteuser").toHttpUrl().newBuilder()
                    .addQueryParameter("user_id", userId).build(),
            ).delete().build(),
        )
        if (!response.flag("status")) throw ApiException(response.optString("msg").ifBlank { "Could not delete account" })
    }

    /**
     * Fields are added in the map's iteration order, which for mapOf is insertion order.
     */
    private fun form(fields: Map<String, String>): FormBody =
        FormBody.Builder().apply { fields.forEach { (k, v) -> add(k, v) } }.build()

    /** Reads a success/status flag that may come as a boolean, a number or a string ("true"/"1"). */
    private fun JSONObject.flag(key: String): Boolean {
        // An absent key is false. For example "1" gives true, "yes" gives false, 2 gives true, and
        // 0.5 gives false because toInt truncates it to 0.
        if (!has(key)) return false
        return when (val value = opt(key)) {
            is Boolean -> value
            is Number -> value.toInt() != 0
            is String -> value.equals("true", ignoreCase = true) || value == "1"
            else -> false
        }
    }

    /** Runs the request on the IO dispatcher and returns the parsed JSON response. */
    internal suspend fun execute(request: Request): JSONObject =
        withContext(Dispatchers.IO, ExecuteRequest(request))
}
