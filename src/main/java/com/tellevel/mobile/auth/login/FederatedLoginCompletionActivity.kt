package com.tellevel.mobile.auth.login

import android.content.Intent
import android.os.Bundle

/**
 * Receives the axonsession token and expiry once login is completed
 * and passes them on to EnterAgencyActivity.
 */
class FederatedLoginCompletionActivity : app.activity.BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val completionToken = intent.extras?.getString("axonsession")
        var expiryMs = null as? Long

        try {
            expiryMs = intent.extras?.getString("expiry")?.toLong()?.times(1000) // convert to ms

        } catch (ex: NumberFormatException) {
            // A malformed expiry is ignored
        }

        val args = Bundle()
        args.putString(NativeLoginActivity.EXTRA_INTENT_URL_COMPLETION_TOKEN, completionToken)
        expiryMs?.let {
            args.putLong(NativeLoginActivity.EXTRA_INTENT_URL_COMPLETION_TOKEN_EXPIRY, it)
        }

        val intent = Intent(this, EnterAgencyActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

        intent.putExtras(args)
        startActivity(intent)
    }

    companion object FederatedLoginCompletionCompanion {}
}
