package com.lorroren.app

import android.content.Context
import com.google.android.gms.wearable.PutDataRequest
import com.google.android.gms.wearable.Wearable
import org.json.JSONArray

/**
 * Mirrors the friend list to the paired watch as one data item of the Wearable Data Layer. With no
 * watch or no Play Services the put just fails; nothing is thrown to the caller.
 */
object WearSync {
    private const val PATH = "/birthdays"

    fun push(context: Context, friends: List<Friend>) {
        runCatching {
            val json = JSONArray(friends.map { it.toJson() }).toString()
            val request = PutDataRequest.create(PATH).setData(json.toByteArray()).setUrgent()
            Wearable.getDataClient(context).putDataItem(request)
        }
    }
}
