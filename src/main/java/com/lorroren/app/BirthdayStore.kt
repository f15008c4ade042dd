package com.lorroren.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lorroren.app.notifications.ReminderScheduler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * App state holder: runs account onboarding/login against the Lorroren API,
 * caches friends, keeps local reminder scheduling aligned with sign-in state,
 * and mirrors the friend list to the paired watch.
 */
class BirthdayStore(application: Application) : AndroidViewModel(application) {

    private val app: Application get() = getApplication()

    private val _friends = MutableStateFlow<List<Friend>>(emptyList())
    val friends: StateFlow<List<Friend>> = _friends.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _onboarded = MutableStateFlow(LegacyPrefs.isOnboarded(app))
    val onboarded: StateFlow<Boolean> = _onboarded.asStateFlow()

    init {
        // The cached list is shown first; the network refresh below replaces it only if it
        // succeeds.
        _friends.value = FriendCache.load(app)
        if (_onboarded.value) refresh()
    }

    fun clearError() { _error.value = null }

    /** Fetch the latest friend list from the server; keeps cache on failure. */
    fun refresh() {
        // A blank id returns from refresh itself, so nothing is launched and the loading flag is
        // left untouched.
        val userId = LegacyPrefs.userId(app).ifBlank { return }
        viewModelScope.launch {
            _loading.value = true
            try {
                val list = LorrorenApi.fetchFriends(userId)
                _friends.value = list
                FriendCache.save(app, list)
                WearSync.push(app, list)
            } catch (e: Exception) {
                _error.value = e.message ?: "Could not reach the server"
            } finally {
                _loading.value = false
            }
        }
    }

    /** Create a brand-new account from the onboarding form. */
    fun completeOnboarding(
        firstName: String,
        lastName: String,
        birthDate: String,
        mobile: String,
        email: String,
        onDone: (Boolean) -> Unit
    ) {
        viewModelScope.launch {
            _loading.value = true
            try {
                val userId = LorrorenApi.addUser(firstName, lastName, birthDate, mobile, email)
                LegacyPrefs.setUserId(app, userId)
                _onboarded.value = true
                ReminderScheduler.schedule(app)
                // The user id must be stored before this, because refresh reads it from prefs. It
                // launches its own coroutine, so onDone(true) fires before the friend list
                // arrives, and a fetch failure only sets the error.
                refresh()
                onDone(true)
            } catch (e: Exception) {
                _error.value = e.message ?: "Could not create your account"
                onDone(false)
            } finally {
                _loading.value = false
            }
        }
    }

    /** Step 1 of existing-user login: send a one-time code to the email. */
    fun requestLoginCode(email: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            _loading.value = true
            // Failures come back as a Result, so the loading flag is reset after both branches
            // instead of in a finally block.
            LorrorenApi.loginRequest(email)
                .onSuccess { onResult(true) }
                .onFailure { e ->
                    _error.value = e.message ?: "Could not send the code"
                    onResult(false)
                }
            _loading.value = false
        }
    }

    /** Step 2: verify the code and sign the user in to their existing account. */
    fun verifyLoginCode(email: String, code: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            _loading.value = true
            LorrorenApi.loginVerify(email, code)
                .onSuccess { userId ->
                    LegacyPrefs.setUserId(app, userId)
                    _onboarded.value = true
                    ReminderScheduler.schedule(app)
                    // This is the same order as onboarding: store the id, schedule reminders, then
                    // fetch friends without waiting for them.
                    refresh()
                    onResult(true)
                }
                .onFailure { e ->
                    _error.value = e.message ?: "Could not sign you in"
                    onResult(false)
                }
            _loading.value = false
        }
    }

    /** Local sign-out: clear the local session and return to onboarding. */
    fun signOut() {
        // Reminders are cancelled and the watch is sent an empty list, so neither keeps showing
        // the signed-out user's birthdays.
        ReminderScheduler.cancel(app)
        LegacyPrefs.clearUserId(app)
        FriendCache.clear(app)
        _friends.value = emptyList()
        WearSync.push(app, emptyList())
        _error.value = null
        _onboarded.value = false
    }

    fun addFriend(input: FriendInput, onDone: (Boolean) -> Unit) {
        val userId = LegacyPrefs.userId(app)
        viewModelScope.launch {
            _loading.value = true
            try {
                LorrorenApi.addFriend(userId, input)
                refreshBlockingCache()
                onDone(true)
            } catch (e: Exception) {
                _error.value = e.message ?: "Could not save birthday"
                onDone(false)
            } finally {
                _loading.value = false
            }
        }
    }

    fun updateFriend(friendId: String, input: FriendInput, onDone: (Boolean) -> Unit) {
        val userId = LegacyPrefs.userId(app)
        viewModelScope.launch {
            _loading.value = true
            try {
                LorrorenApi.updateFriend(userId, friendId, input)
                refreshBlockingCache()
                onDone(true)
            } catch (e: Exception) {
                _error.value = e.message ?: "Could not update birthday"
                onDone(false)
            } finally {
                _loading.value = false
            }
        }
    }

    fun deleteFriend(friendId: String, onDone: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            _loading.value = true
            try {
                LorrorenApi.deleteFriend(friendId)
                // The local list drops the friend right away, so the deletion still shows if the
                // refresh that follows fails.
                _friends.value = _friends.value.filterNot { it.id == friendId }
                FriendCache.save(app, _friends.value)
                WearSync.push(app, _friends.value)
                // On success this replaces the locally filtered list with the server's copy.
                refreshBlockingCache()
                onDone(true)
            } catch (e: Exception) {
                _error.value = e.message ?: "Could not delete birthday"
                onDone(false)
            } finally {
                _loading.value = false
            }
        }
    }

    /** Deletes the user on the server, then clears the local session and data. */
    fun deleteAccount(onDone: (Boolean) -> Unit) {
        val userId = LegacyPrefs.userId(app)
        viewModelScope.launch {
            _loading.value = true
            try {
                // Local data is cleared only after the server delete succeeds. If it fails, the
                // session and cache stay intact. As on sign-out, the watch is sent an empty list.
                LorrorenApi.deleteUser(userId)
                ReminderScheduler.cancel(app)
                LegacyPrefs.clearAll(app)
                FriendCache.clear(app)
                _friends.value = emptyList()
                WearSync.push(app, emptyList())
                _onboarded.value = false
                onDone(true)
            } catch (e: Exception) {
                _error.value = e.message ?: "Could not delete account"
                onDone(false)
            } finally {
                _loading.value = false
            }
        }
    }

    /** Refresh without toggling the global spinner (used by mutations). */
    private suspend fun refreshBlockingCache() {
        // The caller owns the loading flag and has already reported the mutation. A failed fetch
        // here leaves the current list and sets no error.
        val userId = LegacyPrefs.userId(app).ifBlank { return }
        try {
            val list = LorrorenApi.fetchFriends(userId)
            _friends.value = list
            FriendCache.save(app, list)
            WearSync.push(app, list)
        } catch (_: Exception) {
            // A refresh failure is ignored; the current list stays.
        }
    }
}
