package com.lorroren.app.ui

internal enum class AuthScreen { Onboarding, SignIn }
