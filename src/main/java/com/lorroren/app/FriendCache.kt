package com.lorroren.app

import android.content.Context
import java.io.File
import org.json.JSONArray

/**
 * On-disk cache of the friend list, stored as a JSON array in the app's files directory.
 */
object FriendCache {
    private const val FILE_NAME = "birthdays.json"

    private fun file(context: Context) = File(context.filesDir, FILE_NAME)

    fun load(context: Context): List<Friend> {
        val f = file(context)
        if (!f.exists()) return emptyList()
        return try {
            val arr = JSONArray(f.readText())
            (0 until arr.length()).mapNotNull { Friend.fromJson(arr.optJSONObject(it) ?: return@mapNotNull null) }
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun save(context: Context, friends: List<Friend>) {
        try {
            val arr = JSONArray()
            friends.forEach { arr.put(it.toJson()) }
            file(context).writeText(arr.toString())
        } catch (e: Exception) {
            // Caching is best-effort; write failures are ignored.
        }
    }

    fun clear(context: Context) {
        file(context).delete()
    }
}
