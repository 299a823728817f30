/*
 * Creates login-screen view models from injected dependencies, passing them all into
 * EnterAgencyViewModel, which is the only class this factory builds.
 */
package app.login

import analytics.Analytics
import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tellevel.mobile.auth.api.v2.LoginPublicApi
import com.tellevel.mobile.auth.api.v2.SubscriberApi
import javax.inject.Inject

class LoginViewModelFactory @Inject constructor(
    private val resources: Resources,
    private val loginPublicApi: LoginPublicApi,
    private val subscriberApi: SubscriberApi,
    private val loginHelper: LoginHelper,
    private val authManager: AuthManager,
    private val analyticsApi: Analytics
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom also matches a supertype of EnterAgencyViewModel, and the cast to T
            // is unchecked. Any other class throws IllegalArgumentException.
            modelClass.isAssignableFrom(EnterAgencyViewModel::class.java) -> {
                EnterAgencyViewModel(
                    resources,
                    loginPublicApi,
                    subscriberApi,
                    loginHelper,
                    authManager,
                    analyticsApi
                ) as T
            }

            else -> throw IllegalArgumentException("Unknown ViewModel Class")
        }
    }
}
