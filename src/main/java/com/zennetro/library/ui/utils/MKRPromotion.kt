/*
 * Builds a plain-text share intent and opens store pages with ACTION_VIEW: this app's listing,
 * keyed by its package name, or the publisher's page.
 */
package com.zennetro.library.ui.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

class MKRPromotion {
    companion object {
        private const val STORE_APP_URL = "https://play.google.com/store/apps/details?id="
        private const val STORE_PUBLISHER_URL = "https://play.google.com/store/apps/developer?id=Zennetro"

        fun getShareIntent(title: String, description: String, link: String): Intent {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, title)
            // The text is the description, a newline, then the link; the title goes in the
            // subject.
            intent.putExtra(Intent.EXTRA_TEXT, "$description\n$link")
            return intent
        }

        fun getShareAppUrl(context: Context): String {
            // For package com.example.app the listing URL ends in id=com.example.app.
            return STORE_APP_URL + context.packageName
        }

        fun sendReview(activity: Activity) {
            // With no activity able to view the URL, startActivity throws
            // ActivityNotFoundException.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getShareAppUrl(activity))))
        }

        fun openMoreAppScreen(activity: Activity) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PUBLISHER_URL)))
        }
    }
}
