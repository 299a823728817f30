/*
 * Dagger module that builds the singleton sign-on object graph from the application Context and
 * SignOnClientParams. AuthManager sits at the root and is wrapped by the shared CookieJar. Those
 * two, plus a StorageService and a debug flag, feed OkHttpClientFactory. That factory and a Gson
 * parser build the EventLogger from which all four API clients are made. LoginHelper,
 * LoginService, LoginLauncher and the two view model factories are assembled on top of those
 * clients. Dagger orders construction by these parameter dependencies, and each @Singleton is
 * created once per component.
 */
package app.auth.di

import analytics.Analytics
import android.accounts.AccountManager
import android.content.Context
import app.auth.net.BasicCookieJar
import app.auth.net.OkHttpClientFactory
import app.jwt.EventLogger
import app.login.AuthManager
import app.login.LoginHelper
import app.login.LoginViewModelFactory
import app.login.NativeLoginViewModelFactory
import app.login.SignOnClientParams
import com.tellevel.mobile.auth.api.v2.AuthLogoutClient
import com.tellevel.mobile.auth.api.v2.CookieSessionApi
import com.tellevel.mobile.auth.api.v2.LoginPublicApi
import com.tellevel.mobile.auth.api.v2.SubscriberApi
import com.tellevel.mobile.auth.login.LoginLauncher
import com.tellevel.mobile.auth.login.LoginService
import com.tellevel.mobile.auth.model.ServerRegionManager
import com.tellevel.mobile.auth.network.deserializers.SubscriberDeserializers
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import defaults.StorageService
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.CookieJar

@Module
class AuthModule {
    @Provides @Singleton fun provideAuthManager(
        context: Context,
        clientParams: SignOnClientParams): AuthManager {
        // Only the shared-preferences setting from clientParams reaches AuthManager here.
        return AuthManager(context, clientParams.authSharedPreferences)
    }

    @Provides @Singleton
    fun provideAccountManager(context: Context): AccountManager {
        return AccountManager.get(context)
    }

    @Provides @Singleton
    fun provideApiBuilder(creator: OkHttpClientFactory): EventLogger {
        val parserBuilder = GsonBuilder()
        // Deserializers must be registered before create(), because the Gson instance it returns
        // does not see later changes to the builder.
        SubscriberDeserializers.registerDeserializers(parserBuilder)
        return EventLogger(creator, parserBuilder.create())
    }

    @Provides @Singleton fun provideSessionManager(
        clientParams: SignOnClientParams,
        loginPublicApi: LoginPublicApi,
        subscriberApi: SubscriberApi,
        loginHelper: LoginHelper): NativeLoginViewModelFactory {
        // The login API and LoginHelper passed here are the same singletons used by
        // LoginViewModelFactory below, so both factories act on shared state.
        return NativeLoginViewModelFactory(clientParams.authClientId, loginPublicApi, subscriberApi, loginHelper)
    }

    @Provides @Singleton fun provideCookieJar(authManager: AuthManager): CookieJar {
        // This single jar is injected into OkHttpClientFactory, LoginPublicApi, LoginService and
        // LoginHelper, so cookies stored through one are visible to all of them.
        return BasicCookieJar(authManager)
    }

    @Provides @Singleton
    fun provideDeviceAuthApi(builder: EventLogger): CookieSessionApi {
        return CookieSessionApi(builder)
    }

    @Provides @Singleton
    fun provideLoginManager(
        appContext: Context,
        authManager: AuthManager,
        loginService: LoginService,
        loginHelper: LoginHelper,
        clientParams: SignOnClientParams,
        deviceAuthApi: CookieSessionApi): LoginLauncher {

        // Three separate SignOnClientParams values are unpacked positionally after the five
        // collaborators, so argument order must match the LoginLauncher constructor.
        return LoginLauncher(appContext, authManager, loginService, loginHelper, deviceAuthApi,
            clientParams.appInstallationId,
            clientParams.authClientId,
            clientParams.bypassSsoIfAllowed)
    }

    @Provides @Singleton
    fun provideLoginService(
        context: Context,
        subscriberApi: SubscriberApi,
        logoutApi: AuthLogoutClient,
        authManager: AuthManager,
        cookieJar: CookieJar): LoginService {
        // LoginService needs only the Resources from the context, not the Context itself.
        return LoginService(context.resources, subscriberApi, logoutApi, authManager, cookieJar)
    }

    @Provides @Singleton
    fun provideLogoutApi(builder: EventLogger): AuthLogoutClient {
        return AuthLogoutClient(builder)
    }

    @Provides @Singleton
    fun provideLoginPublicApi(builder: EventLogger,
                              cookieJar: CookieJar): LoginPublicApi {
        return LoginPublicApi(builder, cookieJar)
    }

    @Provides @Singleton
    fun provideClientCreator(authManager: AuthManager, ntpClient: StorageService,
                             cookieJar: CookieJar, @Named("Debug") debug: Boolean) : OkHttpClientFactory {
        // The Boolean comes from a @Named("Debug") binding in the component, and Dagger rejects
        // the graph at compile time if none is bound.
        return OkHttpClientFactory(authManager, ntpClient, cookieJar,  debug)
    }

    @Provides @Singleton
    fun provideLoginHelper(
        analyticsApi: Analytics,
        context: Context,
        subscriberApi: SubscriberApi,
        authManager: AuthManager,
        cookieJar: CookieJar): LoginHelper {

        return LoginHelper(subscriberApi,
            authManager,
            cookieJar,
            context.resources,
            analyticsApi)
    }
    @Provides @Singleton
    fun provideSubscriberApi(builder: EventLogger): SubscriberApi {
        return SubscriberApi(builder)
    }

    @Provides @Singleton
    fun provideAccountHelper(
        analyticsApi: Analytics,
        context: Context,
        loginPublicApi: LoginPublicApi,
        subscriberApi: SubscriberApi,
        loginHelper: LoginHelper,
        authManager: AuthManager
    ): LoginViewModelFactory {
        return LoginViewModelFactory(context.resources, loginPublicApi,
            subscriberApi, loginHelper, authManager, analyticsApi)
    }

    @Provides @Singleton
    fun provideServerRegionManager(context: Context): ServerRegionManager {
        // Caching here adds nothing beyond what getInstance returns, since the same object is
        // handed out for the component's lifetime.
        return ServerRegionManager.getInstance(context)
    }

    @Provides @Singleton
    fun provideNtpClient(): StorageService {
        // Built with a default Config, so any non-default settings would have to be passed here.
        return StorageService(StorageService.Config())
    }
}
