/*
 * Adds one lazy-list item holding a card of three tappable rows that lead out of the app. One row
 * opens a mail composer with a prefilled subject, and the other two open web pages through
 * openUrl. Each row shows only a chevron on its trailing side.
 */
package com.lorroren.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal fun LazyListScope.SupportItem(context: Context) {
    item {
        LorrorenCard(modifier = Modifier.fillMaxWidth()) {
            Column {
                SettingRow(
                    label = "Send feedback",
                    onClick = {
                        val intent = Intent(Intent.ACTION_SENDTO).apply {
                            // ACTION_SENDTO with a mailto URI lets only mail apps handle the
                            // intent. The runCatching around startActivity swallows the exception
                            // thrown when no such app is installed, so the tap then does nothing.
                            data = Uri.parse("mailto:info@app-site.example")
                            putExtra(Intent.EXTRA_SUBJECT, "Lorroren feedback")
                        }
                        runCatching { context.startActivity(intent) }
                    }
                ) {
                    SendFeedbackContent()
                }
                SettingsDivider()
                SettingRow(
                    label = "Privacy Policy",
                    onClick = { openUrl(context, "https://app-site.example/AppPolicy.html") }
                ) {
                    PrivacyPolicyContent()
                }
                SettingsDivider()
                SettingRow(
                    label = "Terms & Conditions",
                    onClick = { openUrl(context, "https://app-site.example/TermsAndCondition.html") }
                ) {
                    TermsAndConditionsContent()
                }
            }
        }
    }
}

/**
 * Each of the three content helpers returns just a Chevron.
 */
@Composable
private fun SendFeedbackContent() = Chevron()

@Composable
private fun PrivacyPolicyContent() = Chevron()

@Composable
private fun TermsAndConditionsContent() = Chevron()
