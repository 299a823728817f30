package location;

import app.auth.net.OkHttpClientFactory;

import com.google.gson.Gson;
import com.tellevel.mobile.auth.login.LoginMethod;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the Retrofit services of the agency API. The base URL's host is the agency placeholder
 * that the client's DomainInterceptor replaces with the signed-in agency's domain.
 */
public class LocationProvider {
    public static final String BASE_URL = "https://agency__domain__placeholder/";

    public final OkHttpClientFactory clientFactory;
    public final Gson gson;

    public LocationProvider(OkHttpClientFactory clientFactory, Gson gson) {
        this.clientFactory = clientFactory;
        this.gson = gson;
    }

    /**
     * A service whose client authenticates with the given login method (none when null).
     */
    public <T> T create(Class<T> serviceClass, LoginMethod loginMethod) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(clientFactory.createClientBuilder(loginMethod).build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(serviceClass);
    }
}
