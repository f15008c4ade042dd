/*
 * Declares an exception type whose only data is the message passed to Exception.
 */
package com.lorroren.app

class ApiException(message: String) : Exception(message)
