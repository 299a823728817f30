/*
 * Builds NativeLoginViewModel instances, handing each one the session type and services given to
 * this factory, since the view model needs constructor arguments.
 */
package app.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tellevel.mobile.auth.api.v2.LoginPublicApi
import com.tellevel.mobile.auth.api.v2.SubscriberApi

class NativeLoginViewModelFactory constructor(
    private val sessionType: Int,
    private val loginPublicApi: LoginPublicApi,
    private val subscriberApi: SubscriberApi,
    private val loginHelper: LoginHelper
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // Requests for any other class throw IllegalArgumentException, and the cast to T is
            // unchecked.
            modelClass.isAssignableFrom(NativeLoginViewModel::class.java) -> {
                NativeLoginViewModel(sessionType, loginPublicApi, subscriberApi, loginHelper) as T
            }

            else -> throw IllegalArgumentException("Unknown ViewModel Class")
        }
    }
}
