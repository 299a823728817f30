/*
 * Builds the sign-on object graph in the form Dagger generates. Builder collects the four bound
 * instances; build checks that each was given and creates the component with a new AuthModule.
 * initialize then creates one provider per binding, and every provider from AuthModule's factories
 * is wrapped in DoubleCheck, so its object is made lazily on the first get and reused afterwards.
 * The accessor methods only call get on the matching provider, so asking for one object first
 * builds whatever it depends on.
 */
package component;

import android.accounts.AccountManager;
import android.content.Context;

import com.tellevel.mobile.auth.api.v2.AuthLogoutClient;
import com.tellevel.mobile.auth.api.v2.CookieSessionApi;
import com.tellevel.mobile.auth.api.v2.LoginPublicApi;
import com.tellevel.mobile.auth.api.v2.SubscriberApi;
import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.auth.login.LoginService;

import javax.inject.Provider;

import analytics.Analytics;
import app.auth.di.AccountManagerFactory;
import app.auth.di.ApiClientFactory;
import app.auth.di.AuthModule;
import app.auth.di.ClientFactory;
import app.auth.di.ConfigDependentFactory;
import app.auth.di.ContextSettingsFactory;
import app.auth.di.DefaultConfigFactory;
import app.auth.di.FlagFactory;
import app.auth.di.HandlerFactory;
import app.auth.di.LoginComponentFactory;
import app.auth.di.LoginHandlerFactory;
import app.auth.di.RepositoryFactory;
import app.auth.di.ServiceFactory;
import app.auth.di.SessionFactory;
import app.auth.di.StoreFactory;
import app.auth.di.TokenFactory;
import app.auth.net.OkHttpClientFactory;
import app.jwt.EventLogger;
import app.login.AuthManager;
import app.login.LoginHelper;
import app.login.LoginViewModelFactory;
import app.login.NativeLoginViewModelFactory;
import app.login.SignOnClientParams;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import defaults.StorageService;
import okhttp3.CookieJar;

/**
 * The implementation of {@link AppComponent} over AuthModule's factories, in the form Dagger
 * generates. Every binding is a singleton of this component (DoubleCheck).
 */
@DaggerGenerated
public final class DaggerAppComponent implements AppComponent {
    /**
     * One provider per binding. The first four wrap the builder's instances; the rest are created
     * in initialize from AuthModule's factories.
     */
    private Provider<Context> contextProvider;
    private Provider<SignOnClientParams> signOnParamsProvider;
    private Provider<Analytics> analyticsProvider;
    private Provider<Boolean> debugProvider;
    private Provider<AuthManager> authManagerProvider;
    private Provider<AccountManager> accountManagerProvider;
    private Provider<StorageService> storageServiceProvider;
    private Provider<CookieJar> cookieJarProvider;
    private Provider<OkHttpClientFactory> okHttpClientFactoryProvider;
    private Provider<EventLogger> eventLoggerProvider;
    private Provider<SubscriberApi> subscriberApiProvider;
    private Provider<AuthLogoutClient> logoutClientProvider;
    private Provider<LoginService> loginServiceProvider;
    private Provider<LoginHelper> loginHelperProvider;
    private Provider<CookieSessionApi> cookieSessionApiProvider;
    private Provider<LoginLauncher> loginLauncherProvider;
    private Provider<LoginPublicApi> loginPublicApiProvider;
    private Provider<LoginViewModelFactory> loginViewModelFactoryProvider;
    private Provider<NativeLoginViewModelFactory> nativeLoginViewModelFactoryProvider;

    /**
     * The constructor is private, so Builder.build is the only way to create the component.
     */
    private DaggerAppComponent(AuthModule authModule, Context context, Analytics analytics,
            SignOnClientParams signOnParams, Boolean debug) {
        initialize(authModule, context, analytics, signOnParams, debug);
    }

    public static AppComponent.Builder builder() {
        return new Builder();
    }

    private void initialize(AuthModule authModule, Context context, Analytics analytics,
            SignOnClientParams signOnParams, Boolean debug) {
        // InstanceFactory hands back the given value on each get, so the bound instances need no
        // caching.
        this.contextProvider = InstanceFactory.create(context);
        this.signOnParamsProvider = InstanceFactory.create(signOnParams);
        this.analyticsProvider = InstanceFactory.create(analytics);
        this.debugProvider = InstanceFactory.create(debug);
        // Order matters here: a provider must be assigned before any later line passes it to a
        // factory, otherwise that factory would hold null.
        this.authManagerProvider = DoubleCheck.provider(new ContextSettingsFactory(authModule, contextProvider, signOnParamsProvider));
        this.accountManagerProvider = DoubleCheck.provider(new AccountManagerFactory(authModule, contextProvider));
        this.storageServiceProvider = DoubleCheck.provider(new DefaultConfigFactory(authModule));
        // The CookieJar is built from the AuthManager provider, and the client factory, login
        // service, login helper and public login API providers share this one instance.
        this.cookieJarProvider = DoubleCheck.provider(new TokenFactory(authModule, authManagerProvider));
        // The HTTP client factory depends on the AuthManager, the storage service, the shared
        // cookie jar and the debug flag, so all four providers must be assigned above.
        this.okHttpClientFactoryProvider = DoubleCheck.provider(new FlagFactory(authModule, authManagerProvider, storageServiceProvider, cookieJarProvider, debugProvider));
        this.eventLoggerProvider = DoubleCheck.provider(new ConfigDependentFactory(authModule, okHttpClientFactoryProvider));
        // The SubscriberApi, logout client and cookie-session API providers below are each built
        // from the event logger provider.
        this.subscriberApiProvider = DoubleCheck.provider(new HandlerFactory(authModule, eventLoggerProvider));
        this.logoutClientProvider = DoubleCheck.provider(new ClientFactory(authModule, eventLoggerProvider));
        // The login service takes the subscriber API, the logout client, the AuthManager and the
        // cookie jar, so it comes after all of them.
        this.loginServiceProvider = DoubleCheck.provider(new LoginHandlerFactory(authModule, contextProvider, subscriberApiProvider, logoutClientProvider, authManagerProvider, cookieJarProvider));
        this.loginHelperProvider = DoubleCheck.provider(new ServiceFactory(authModule, analyticsProvider, contextProvider, subscriberApiProvider, authManagerProvider, cookieJarProvider));
        this.cookieSessionApiProvider = DoubleCheck.provider(new ApiClientFactory(authModule, eventLoggerProvider));
        // The login launcher needs the login service, the login helper and the cookie-session API,
        // so it is one of the last bindings created.
        this.loginLauncherProvider = DoubleCheck.provider(new LoginComponentFactory(authModule, contextProvider, authManagerProvider, loginServiceProvider, loginHelperProvider, signOnParamsProvider, cookieSessionApiProvider));
        this.loginPublicApiProvider = DoubleCheck.provider(new SessionFactory(authModule, eventLoggerProvider, cookieJarProvider));
        // Both view-model factories depend on the public login API provider from the line above,
        // which is why they come last.
        this.loginViewModelFactoryProvider = DoubleCheck.provider(new RepositoryFactory(authModule, analyticsProvider, contextProvider, loginPublicApiProvider, subscriberApiProvider, loginHelperProvider, authManagerProvider));
        this.nativeLoginViewModelFactoryProvider = DoubleCheck.provider(new StoreFactory(authModule, signOnParamsProvider, loginPublicApiProvider, subscriberApiProvider, loginHelperProvider));
    }

    /**
     * Every accessor returns the shared instance; the first call to any of them builds that object
     * and all of its dependencies.
     */
    @Override
    public SubscriberApi subscriberApi() {
        return subscriberApiProvider.get();
    }

    @Override
    public AccountManager accountManager() {
        return accountManagerProvider.get();
    }

    @Override
    public AuthManager authManager() {
        return authManagerProvider.get();
    }

    @Override
    public EventLogger eventLogger() {
        return eventLoggerProvider.get();
    }

    @Override
    public LoginLauncher loginLauncher() {
        return loginLauncherProvider.get();
    }

    @Override
    public OkHttpClientFactory okHttpClientFactory() {
        return okHttpClientFactoryProvider.get();
    }

    @Override
    public CookieJar apiClient() {
        // Returns the same CookieJar object that initialize passed to the other providers.
        return cookieJarProvider.get();
    }

    @Override
    public LoginViewModelFactory loginViewModelFactory() {
        return loginViewModelFactoryProvider.get();
    }

    @Override
    public LoginPublicApi loginPublicApi() {
        return loginPublicApiProvider.get();
    }

    @Override
    public LoginService loginService() {
        return loginServiceProvider.get();
    }

    @Override
    public NativeLoginViewModelFactory nativeLoginViewModelFactory() {
        return nativeLoginViewModelFactoryProvider.get();
    }

    @Override
    public StorageService storageService() {
        return storageServiceProvider.get();
    }

    private static final class Builder implements AppComponent.Builder {
        private Context context;
        private Analytics analytics;
        private SignOnClientParams signOnParams;
        private Boolean debug;

        @Override
        public Builder context(Context context) {
            // context, analytics and signOnParams reject null as soon as they are set, through
            // checkNotNull.
            this.context = Preconditions.checkNotNull(context);
            return this;
        }

        @Override
        public Builder analytics(Analytics analytics) {
            this.analytics = Preconditions.checkNotNull(analytics);
            return this;
        }

        @Override
        public Builder signOnParams(SignOnClientParams params) {
            this.signOnParams = Preconditions.checkNotNull(params);
            return this;
        }

        @Override
        public Builder debug(boolean debug) {
            // The primitive argument is boxed here, so once debug() has been called the field is
            // never null.
            this.debug = debug;
            return this;
        }

        @Override
        public AppComponent build() {
            // build fails if any setter was never called; for debug, that is the only way its
            // check can fail.
            Preconditions.checkBuilderRequirement(context, Context.class);
            Preconditions.checkBuilderRequirement(analytics, Analytics.class);
            Preconditions.checkBuilderRequirement(signOnParams, SignOnClientParams.class);
            Preconditions.checkBuilderRequirement(debug, Boolean.class);
            // Each build makes a new component with its own singletons, so two components share
            // only the instances passed to their builders.
            return new DaggerAppComponent(new AuthModule(), context, analytics, signOnParams, debug);
        }
    }
}
