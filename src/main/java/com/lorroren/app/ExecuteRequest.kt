/*
 * Wraps one OkHttp request as a suspend function: invoking it runs the call synchronously on
 * LorrorenApi's shared client and returns the parsed JSON object, or throws ApiException.
 */
package com.lorroren.app

import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import org.json.JSONObject

/** Runs [request] and parses the successful response body as a JSON object. */
internal class ExecuteRequest(
    private val request: Request,
) : suspend (CoroutineScope) -> JSONObject {
    override suspend fun invoke(scope: CoroutineScope): JSONObject {
        LorrorenApi.client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // Any non-2xx status fails here, before parsing.
            if (!response.isSuccessful) throw ApiException("Server error (${response.code})")
            return try {
                JSONObject(body)
            } catch (e: Exception) {
                // A missing or empty body also lands here, since the empty string is not a JSON
                // object.
                throw ApiException("Unexpected server response")
            }
        }
    }
}
