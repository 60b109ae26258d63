/*
 * Turns each failed Retrofit call into an ApiException whose Type says what went wrong. HTTP
 * failures are sorted by status code, and only a 400 has its body parsed into field errors.
 * Network failures are split by a connectivity check on the held context. The context is held
 * softly, so once it has been cleared every network failure is reported as Network.
 */
package pl.telraria.network;

import android.content.Context;

import java.lang.ref.SoftReference;

import org.apache.commons.io.IOUtils;

import pl.telraria.utils.AndroidUtils;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

import timber.log.Timber;

import static pl.telraria.network.ApiException.Type.BadCredentials;
import static pl.telraria.network.ApiException.Type.Network;
import static pl.telraria.network.ApiException.Type.NoNetwork;
import static pl.telraria.network.ApiException.Type.NotFound;
import static pl.telraria.network.ApiException.Type.Server;
import static pl.telraria.network.ApiException.Type.Unauthorized;
import static pl.telraria.network.ApiException.Type.Unknown;

public class ApiErrorHandler implements ErrorHandler {
    SoftReference<Context> contextSoftReference;

    public ApiErrorHandler(Context context) {
        this.contextSoftReference = new SoftReference<Context>(context);
    }

    /**
     * Reads the whole body into a string. Any failure, such as a missing response or body, is
     * printed and yields null. ApiException then cannot parse that null, so a 400 without a
     * readable body ends up as type Unknown.
     */
    private String responseBodyToString(RetrofitError retrofitError) {
        try {
            return IOUtils.toString(retrofitError.getResponse().getBody().in());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Throwable handleError(RetrofitError e) {

        Timber.i("error message: " + e.getMessage());
        Timber.i("error kind: " + e.getKind());
        if (e.getResponse() != null)
            Timber.i("error http status: " + e.getResponse().getStatus());
        Timber.i("error localized message: " + e.getLocalizedMessage());
        Timber.i("error success type: " + e.getSuccessType());

        switch (e.getKind()) {
            case HTTP:
                // Status 403 maps to BadCredentials and 401 to Unauthorized. Any code not listed
                // here, such as 500, becomes Unknown after its body is logged.
                if (e.getResponse().getStatus() == 401) {
                    return new ApiException(Unauthorized, e);
                } else if (e.getResponse().getStatus() == 404) {
                    return new ApiException(NotFound, e);
                } else if (e.getResponse().getStatus() == 403) {
                    return new ApiException(BadCredentials, e);
                } else if (e.getResponse().getStatus() == 400) {
                    String content = responseBodyToString(e);
                    Timber.i("error response body: " + content);
                    return new ApiException(Server, e, content);
                } else {
                    Timber.i("error response body: " + responseBodyToString(e));
                    return new ApiException(Unknown, e);
                }
            case NETWORK:
                if (contextSoftReference.get() != null) {
                    if (AndroidUtils.isNetworkAvailable(contextSoftReference.get()))
                        return new ApiException(Network, e);
                    else
                        return new ApiException(NoNetwork, e);
                } else {
                    return new ApiException(Network, e);
                }
            // Other kinds, such as conversion or unexpected errors, fall to Unknown.
            default:
                return new ApiException(Unknown, e);
        }

    }
}
