package com.lorroren.app

import java.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FriendTest {
    private fun bornOn(date: String) = Friend("1", "Ana", "Test", LocalDate.parse(date))

    @Test
    fun nextBirthdayAndDaysUntilItCrossTheYearsEnd() {
        val newYearsEve = LocalDate.of(2026, 12, 31)
        assertEquals(LocalDate.of(2027, 1, 1), bornOn("1990-01-01").nextBirthday(newYearsEve))
        assertEquals(1, bornOn("1990-01-01").daysUntilBirthday(newYearsEve))
        assertEquals(364, bornOn("1990-12-30").daysUntilBirthday(newYearsEve))
        assertEquals(0, bornOn("1990-12-31").daysUntilBirthday(newYearsEve))
        assertTrue(bornOn("1990-12-31").isToday(newYearsEve))
    }

    @Test
    fun leapDayBirthdaysFallOnTheTwentyEighthInOtherYears() {
        val leapling = bornOn("2000-02-29")
        assertEquals(LocalDate.of(2027, 2, 28), leapling.nextBirthday(LocalDate.of(2027, 1, 10)))
        assertEquals(LocalDate.of(2028, 2, 29), leapling.nextBirthday(LocalDate.of(2028, 1, 10)))
        assertTrue(leapling.isOn(LocalDate.of(2027, 2, 28)))
        assertFalse(leapling.isOn(LocalDate.of(2028, 2, 28)))
        assertTrue(leapling.isOn(LocalDate.of(2028, 2, 29)))
    }

    @Test
    fun ageTurningCountsTheComingBirthday() {
        val friend = bornOn("1990-06-15")
        assertEquals(36, friend.ageTurning(LocalDate.of(2026, 6, 15)))
        assertEquals(37, friend.ageTurning(LocalDate.of(2026, 6, 16)))
    }

    @Test
    fun rowsWithoutDateOrIdAreRefused() {
        val row = JSONObject("""{"userfriend_id":"7","userfriend_first_name":"Eva","birth_date":"1991-03-05 00:00:00","email_id":"null"}""")
        val friend = Friend.fromApi(row)!!
        assertEquals(LocalDate.of(1991, 3, 5), friend.birthDate)
        assertEquals("", friend.email)
        assertNull(Friend.fromApi(JSONObject(row.toString()).put("birth_date", "soon")))
        assertNull(Friend.fromApi(JSONObject(row.toString()).put("userfriend_id", "")))
        assertEquals(friend, Friend.fromJson(friend.toJson()))
        assertNull(Friend.fromJson(friend.toJson().put("id", "")))
        assertNull(Friend.fromJson(friend.toJson().put("birthDate", "")))
    }
}
