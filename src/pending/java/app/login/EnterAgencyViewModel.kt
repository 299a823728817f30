package app.login

import analytics.Analytics
import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tellevel.mobile.auth.api.v2.LoginPublicApi
import com.tellevel.mobile.auth.api.v2.SubscriberApi
import com.tellevel.mobile.auth.model.Agency
import ki.c_2

/**
 * The mutable LiveData fields are public because fetchAgency and fetchUserSession, extension
 * functions in other files, write to them. Observers should use the read-only views.
 */
class EnterAgencyViewModel(
    val resources: Resources,
    val loginPublicApi: LoginPublicApi,
    val subscriberApi: SubscriberApi,
    val loginHelper: LoginHelper,
    val authManager: AuthManager,
    val analyticsApi: Analytics
) : ViewModel() {

    val logger = c_2.c("EnterAgencyViewModel")

    val mutableAgency = MutableLiveData<Agency>()

    val agency: LiveData<Agency>
        get() = mutableAgency

    val mutableError = MutableLiveData<String>()

    val error: LiveData<String>
        get() = mutableError

    val mutableLoggedIn = MutableLiveData<Boolean>()

    val loggedIn: LiveData<Boolean>
        get() = mutableLoggedIn
}
