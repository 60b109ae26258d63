/*
 * Checks how ApiErrorHandler turns Retrofit errors into ApiExceptions. HTTP errors are built from
 * a status and a JSON body and passed through handleError. Network failures are told apart by
 * whether Robolectric's connectivity manager reports an active network. The http helper also
 * checks that every result keeps the RetrofitError as its cause.
 */
package pl.telraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import pl.telraria.network.ApiErrorHandler;
import pl.telraria.network.ApiException;
import pl.telraria.network.ApiException.Type;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

/** Retrofit errors become ApiExceptions of the right type. */
public class ApiErrorHandlerTest extends AppTest {
    private static final String URL = "http://www.api-host.example/app/start";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ApiErrorHandler handler = new ApiErrorHandler(context);

    /**
     * Wraps the status and body in an HTTP RetrofitError with a Gson converter and returns what
     * the handler makes of it; the cast fails the test when the result is no ApiException.
     */
    private ApiException http(int status, String body) {
        Response response = new Response(URL, status, "reason", Collections.emptyList(),
                new TypedByteArray("application/json", body.getBytes(StandardCharsets.UTF_8)));
        RetrofitError error = RetrofitError.httpError(URL, response, new GsonConverter(new Gson()), Object.class);
        ApiException e = (ApiException) handler.handleError(error);
        assertSame(error, e.getCause());
        return e;
    }

    @Test
    public void httpStatusesBecomeTypes() {
        // With an empty JSON object as body, 401, 403 and 404 each get their own type, while 500
        // falls to Unknown.
        assertEquals(Type.Unauthorized, http(401, "{}").getType());
        assertEquals(Type.BadCredentials, http(403, "{}").getType());
        assertEquals(Type.NotFound, http(404, "{}").getType());
        assertEquals(Type.Unknown, http(500, "{}").getType());

        // A readable 400 body becomes a Server error carrying its code, message and field errors.
        // Two errors share the field data, so getErrorsFor gathers both messages. A field without
        // errors gives false.
        ApiException server = http(400, "{\"code\": 7, \"message\": \"Zły wniosek\", \"errors\": ["
                + "{\"field\": \"data\", \"message\": \"za wcześnie\"}, {\"field\": \"data\", \"message\": \"zajęte\"},"
                + "{\"field\": \"kort\", \"message\": \"brak\"}]}");
        assertEquals(Type.Server, server.getType());
        assertEquals(Integer.valueOf(7), server.getCode());
        assertEquals("Zły wniosek", server.getMessage());
        assertEquals(3, server.getErrors().size());
        assertEquals("kort", server.getErrors().get(2).getField());
        assertTrue(server.hasErrorsFor("data"));
        assertFalse(server.hasErrorsFor("klub"));
        assertEquals(ImmutableSet.of("za wcześnie", "zajęte"), server.getErrorsFor("data"));

        // A null errors list still gives a Server error, only one without errors.
        ApiException noErrors = http(400, "{\"code\": 3, \"message\": \"m\", \"errors\": null}");
        assertEquals(Type.Server, noErrors.getType());
        assertFalse(noErrors.hasErrors());
        // a 400 body that can't be read is an unknown error
        assertEquals(Type.Unknown, http(400, "<html>").getType());
    }

    @Test
    public void networkFailureDependsOnConnection() {
        RetrofitError error = RetrofitError.networkError(URL, new IOException("timeout"));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a connected Wi-Fi network active, the failure is Network; with no active network
        // the same error becomes NoNetwork.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Type.Network, ((ApiException) handler.handleError(error)).getType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(Type.NoNetwork, ((ApiException) handler.handleError(error)).getType());
    }
}
