package app.jwt;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.tellevel.mobile.auth.login.LoginMethod;

import app.auth.net.OkHttpClientFactory;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the agency server. Every service gets its own OkHttp client,
 * made for the given login method (which decides the Authorization header and the cookie jar).
 * The base URL's host is a placeholder that DomainInterceptor replaces with the agency's domain.
 */
public class EventLogger {
    public static final String BASE_URL = "https://agency__domain__placeholder/";

    public final OkHttpClientFactory clientFactory;
    public final Gson gson;

    public EventLogger(OkHttpClientFactory clientFactory, Gson gson) {
        this.clientFactory = clientFactory;
        this.gson = gson;
    }

    /**
     * @param loginMethod how calls of this service authenticate; null lets a call name it in its
     *                    Logout-Auth header
     */
    public <T> T getService(Class<T> service, @Nullable LoginMethod loginMethod) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(clientFactory.createClientBuilder(loginMethod).build())
                .addConverterFactory(new JwtConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(service);
    }
}
