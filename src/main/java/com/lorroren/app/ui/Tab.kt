/*
 * Fixed set of three tabs, ordered by declaration with Home first.
 */
package com.lorroren.app.ui

internal enum class Tab { Home, Calendar, Settings }
