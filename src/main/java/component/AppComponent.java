package component;

import android.accounts.AccountManager;
import android.content.Context;

import com.tellevel.mobile.auth.api.v2.LoginPublicApi;
import com.tellevel.mobile.auth.api.v2.SubscriberApi;
import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.auth.login.LoginService;

import javax.inject.Named;
import javax.inject.Singleton;

import analytics.Analytics;
import app.auth.di.AuthBindingsModule;
import app.auth.di.AuthModule;
import app.auth.net.OkHttpClientFactory;
import app.jwt.EventLogger;
import app.login.AuthManager;
import app.login.LoginViewModelFactory;
import app.login.NativeLoginViewModelFactory;
import app.login.SignOnClientParams;
import dagger.BindsInstance;
import dagger.Component;
import defaults.StorageService;
import okhttp3.CookieJar;

/**
 * The sign-on graph: account and session storage, the agency server's HTTP clients and APIs, and
 * the login screens' view-model factories. The app's graph (AppModule) builds one and takes these
 * objects from it.
 */
@Singleton
@Component(modules = {AuthModule.class, AuthBindingsModule.class})
public interface AppComponent {
    SubscriberApi subscriberApi();

    AccountManager accountManager();

    AuthManager authManager();

    EventLogger eventLogger();

    LoginLauncher loginLauncher();

    OkHttpClientFactory okHttpClientFactory();

    /** The cookie jar shared by the session clients (a BasicCookieJar). */
    CookieJar apiClient();

    LoginViewModelFactory loginViewModelFactory();

    LoginPublicApi loginPublicApi();

    LoginService loginService();

    NativeLoginViewModelFactory nativeLoginViewModelFactory();

    StorageService storageService();

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder context(Context context);

        @BindsInstance
        Builder analytics(Analytics analytics);

        @BindsInstance
        Builder signOnParams(SignOnClientParams params);

        @BindsInstance
        Builder debug(@Named("Debug") boolean debug);

        AppComponent build();
    }
}
