/*
 * Models one friend's birthday and works out upcoming-birthday facts relative to a supplied today,
 * plus conversion to and from JSON. nextBirthday is the base: daysUntilBirthday, ageTurning and
 * isToday all derive from it, and it relies on safeWithYear to move Feb 29 to Feb 28 in non-leap
 * years. fromJson reads the same keys toJson writes, while fromApi reads the server's field names.
 * Both parsers return null when the id is blank or the date is unparseable.
 */
package com.lorroren.app

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import org.json.JSONObject

/**
 * One friend's birthday.
 */
data class Friend(
    val id: String,
    val firstName: String,
    val lastName: String,
    val birthDate: LocalDate,
    val email: String = "",
    val phone: String = "",
) {
    /**
     * Blank names are dropped, so a first name alone gives "Ann" with no trailing space, and two
     * blank names give "".
     */
    val fullName: String get() = listOf(firstName, lastName).filter { it.isNotBlank() }.joinToString(" ")

    val initials: String
        get() {
            val firstInitial = firstName.trim().firstOrNull()?.uppercaseChar()
            val lastInitial = lastName.trim().firstOrNull()?.uppercaseChar()
            // Falls back to "?" when both names are blank.
            return listOfNotNull(firstInitial, lastInitial).joinToString("").ifEmpty { "?" }
        }

    /** @param today the date to count from. */
    fun nextBirthday(today: LocalDate = LocalDate.now()): LocalDate {
        // Example: born 2000-02-29, today 2023-03-01 gives 2023-02-28 for this year, which is
        // before today, so the result is 2024-02-29.
        val thisYear = safeWithYear(today.year)
        // Today's own birthday still reads as "coming up", not next year.
        return if (thisYear.isBefore(today)) safeWithYear(today.year + 1) else thisYear
    }

    /** 0 = today, 1 = tomorrow, etc. */
    fun daysUntilBirthday(today: LocalDate = LocalDate.now()): Int =
        ChronoUnit.DAYS.between(today, nextBirthday(today)).toInt()

    /** Age turning on the upcoming birthday. */
    fun ageTurning(today: LocalDate = LocalDate.now()): Int = nextBirthday(today).year - birthDate.year

    /**
     * Inherits the Feb 29 handling, so a Feb 29 birthday counts as today on Feb 28 of a non-leap
     * year.
     */
    fun isToday(today: LocalDate = LocalDate.now()) = daysUntilBirthday(today) == 0

    /** True when [date] is exactly this friend's birthday (month + day). */
    fun isOn(date: LocalDate): Boolean =
        birthDate.monthValue == date.monthValue && (birthDate.dayOfMonth == date.dayOfMonth ||
            // Feb 29 people get the 28th in non-leap years so they still "appear".
            (birthDate.monthValue == 2 && birthDate.dayOfMonth == 29 &&
                date.dayOfMonth == 28 && !date.isLeapYear))

    /**
     * The leap test uses Jan 1 of the target year because LocalDate.of(year, 2, 29) would throw in
     * a non-leap year.
     */
    private fun safeWithYear(year: Int): LocalDate =
        if (birthDate.monthValue == 2 && birthDate.dayOfMonth == 29 && !LocalDate.of(year, 1, 1).isLeapYear)
            LocalDate.of(year, 2, 28)
        else LocalDate.of(year, birthDate.monthValue, birthDate.dayOfMonth)

    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("firstName", firstName)
        put("lastName", lastName)
        // Written in API_DATE format so parseDate can read it back.
        put("birthDate", birthDate.format(API_DATE))
        put("email", email)
        put("phone", phone)
    }

    companion object {
        val API_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

        fun fromJson(o: JSONObject): Friend? {
            // A missing date or id returns null, so FriendCache's mapNotNull skips the entry.
            val date = parseDate(o.optString("birthDate")) ?: return null
            val id = o.optString("id").ifBlank { return null }
            return Friend(
                id = id,
                firstName = o.optString("firstName"),
                lastName = o.optString("lastName"),
                birthDate = date,
                email = o.optString("email"),
                phone = o.optString("phone"),
            )
        }

        fun fromApi(o: JSONObject): Friend? {
            val date = parseDate(o.optString("birth_date")) ?: return null
            val id = o.optString("userfriend_id").ifBlank { return null }
            // The literal text "null" in email_id or mobile_number becomes an empty string.
            return Friend(
                id = id,
                firstName = o.optString("userfriend_first_name"),
                lastName = o.optString("userfriend_last_name"),
                birthDate = date,
                email = o.optString("email_id").takeUnless { it == "null" }.orEmpty(),
                phone = o.optString("mobile_number").takeUnless { it == "null" }.orEmpty(),
            )
        }

        fun parseDate(raw: String?): LocalDate? {
            if (raw.isNullOrBlank()) return null
            // take(10) keeps only the yyyy-MM-dd part, so "1990-05-04T00:00:00" still parses. Any
            // parse failure yields null.
            return try { LocalDate.parse(raw.trim().take(10), API_DATE) } catch (e: Exception) { null }
        }
    }
}
