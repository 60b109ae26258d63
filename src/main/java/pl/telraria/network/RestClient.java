/*
 * Singleton that owns the Retrofit ApiConnector used for every call. After the root context is
 * injected, setup builds a RestAdapter over an OkHttp client with 30-second connect, read and
 * write timeouts. The adapter also gets an in-memory cookie store that accepts all cookies, full
 * request and response logging, a Gson converter and an ApiErrorHandler bound to that context.
 * getApi must be called off the main thread.
 */
package pl.telraria.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SupposeBackground;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

@EBean(scope = EBean.Scope.Singleton)
public class RestClient {
    public static final String BASE_URL = "https://www.api-host.example/app/";
    private final Gson gson;
    private static final boolean PRETTY_PRINTING = false;
    private static final long TIMEOUT = 30; // seconds
    @RootContext
    Context context;

    private ApiConnector api;

    public RestClient() {
        // Gson reads any Date field with the pattern yyyy-MM-dd HH:mm:ss. With no naming policy
        // set, JSON keys map to fields by their Java names.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    @SupposeBackground
    public ApiConnector getApi() {
        return api;
    }

    /**
     * Runs after context has been set. This matters because ApiErrorHandler captures the context;
     * built before that, the handler would hold null and could never report NoNetwork.
     */
    @AfterInject
    void setup() {
        createNewInstance();
    }

    /**
     * Replaces api with one built on a new OkHttp client and cookie store, so any cookies gathered
     * so far are dropped.
     */
    public void createNewInstance() {
        RestAdapter restAdapter = createRestAdapterBuilder().build();
        api = restAdapter.create(ApiConnector.class);
    }

    private RestAdapter.Builder createRestAdapterBuilder() {

        OkHttpClient okHttpClient = new OkHttpClient();
        // timeouts
        okHttpClient.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(TIMEOUT, TimeUnit.SECONDS);
        // cookie manager
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        okHttpClient.setCookieHandler(cookieManager);

        return new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint(BASE_URL)
                .setClient(new OkClient(okHttpClient))
                .setErrorHandler(new ApiErrorHandler(context))
                .setRequestInterceptor(new RequestInterceptor() {
                    public void intercept(RequestFacade request) {
                    }
                })
                .setConverter(new GsonConverter(gson) {
                    @Override
                    public Object fromBody(TypedInput body, Type type) throws ConversionException {
                        return super.fromBody(body, type);
                    }
                });
    }

}
