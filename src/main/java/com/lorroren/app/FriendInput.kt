package com.lorroren.app

/**
 * The fields of one friend entry as sent to the server.
 */
data class FriendInput(
    val firstName: String,
    val lastName: String,
    val birthDate: String,
    val mobile: String,
    val email: String,
) {
    /** The form fields for this entry, keyed by the API's field names. */
    fun toFields(): Map<String, String> = mapOf(
        "user_first_name" to firstName,
        "user_last_name" to lastName,
        "birth_date" to birthDate,
        "mobile_no" to mobile,
        "email_id" to email,
    )
}
