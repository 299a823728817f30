package app.login

import analytics.Analytics
import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.login.fetchAgency as fetchAgencySuspending
import com.tellevel.mobile.auth.api.v2.AxonSessionCookie
import com.tellevel.mobile.auth.api.v2.LoginPublicApi
import com.tellevel.mobile.auth.api.v2.SubscriberApi
import com.tellevel.mobile.auth.login.LoginMethod
import com.tellevel.mobile.auth.model.Agency
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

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

    val logger = LoggerFactory.getLogger("EnterAgencyViewModel")

    val mutableAgency = MutableLiveData<Agency>()

    val agency: LiveData<Agency>
        get() = mutableAgency

    val mutableError = MutableLiveData<String>()

    val error: LiveData<String>
        get() = mutableError

    val mutableLoggedIn = MutableLiveData<Boolean>()

    val loggedIn: LiveData<Boolean>
        get() = mutableLoggedIn

    /**
     * Looks the agency up in the view model's scope; the result arrives in agency or error.
     */
    fun fetchAgency(subdomain: String) {
        viewModelScope.launch { fetchAgencySuspending(subdomain) }
    }

    /**
     * Completes a federated login with the session cookie it returned; the result arrives in
     * loggedIn or error.
     */
    fun fetchUserWithToken(loginMethod: LoginMethod, sessionCookie: AxonSessionCookie) {
        viewModelScope.launch { fetchUserSession(sessionCookie, loginMethod) }
    }
}
