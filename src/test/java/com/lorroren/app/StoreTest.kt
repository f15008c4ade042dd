package com.lorroren.app

import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** BirthdayStore and FriendCache as MainActivity's screens use them. */
class StoreTest : AppTest() {
    private val cached = Friend("c1", "Cleo", "Cached", LocalDate.of(1990, 4, 1))

    private fun pointAtNoServer() = System.setProperty("lorroren.api", "http://127.0.0.1:1/")

    @Test
    fun cachedListFirstThenTheServersCachedAndMirroredToTheWatch() {
        signedIn(friend("Sid", "Server", LocalDate.of(1991, 5, 6)))
        FriendCache.save(app, listOf(cached))
        val store = BirthdayStore(app)
        assertEquals(listOf(cached), store.friends.value)
        idleUntil("no list from the server") { store.friends.value != listOf(cached) }
        assertEquals(listOf("Sid Server"), store.friends.value.map { it.fullName })
        assertEquals(store.friends.value, FriendCache.load(app))
    }

    @Test
    fun failedRefreshKeepsTheCachedListAndSetsTheError() {
        signedIn()
        FriendCache.save(app, listOf(cached))
        pointAtNoServer()
        val store = BirthdayStore(app)
        idleUntil("no error") { store.error.value != null }
        assertEquals(listOf(cached), store.friends.value)
        assertEquals(listOf(cached), FriendCache.load(app))
    }

    @Test
    fun failedAccountDeleteKeepsTheSession() {
        signedIn()
        FriendCache.save(app, listOf(cached))
        val userId = LegacyPrefs.userId(app)
        val store = BirthdayStore(app)
        idleUntil("still loading") { !store.loading.value }
        pointAtNoServer()
        var result: Boolean? = null
        store.deleteAccount { result = it }
        idleUntil("no result") { result != null }
        assertEquals(false, result)
        assertNotNull(store.error.value)
        assertTrue(store.onboarded.value)
        assertEquals(userId, LegacyPrefs.userId(app))
    }

    @Test
    fun damagedCacheLoadsAsEmpty() {
        File(app.filesDir, "birthdays.json").writeText("[{\"id\":\"1\",\"firstName\":\"No date\"}, oops")
        assertEquals(emptyList<Friend>(), FriendCache.load(app))
        File(app.filesDir, "birthdays.json").writeText("[{\"id\":\"1\",\"firstName\":\"No date\"}]")
        assertEquals(emptyList<Friend>(), FriendCache.load(app))
    }
}
