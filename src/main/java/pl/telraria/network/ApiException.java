/*
 * Unchecked exception carrying a failure Type and, when built with a response body, the server's
 * code, message and per-field errors. The two-argument constructor only records the type and logs.
 * The three-argument one also parses a JSON body made of code, message and an errors array of
 * message/field pairs, and drops the type to Unknown if that parse fails. Lombok's class-level
 * @Getter gives message a getMessage() that replaces Throwable's, so it returns the parsed server
 * message or null.
 */
package pl.telraria.network;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lombok.Getter;
import lombok.ToString;
import timber.log.Timber;

@ToString
@Getter
public class ApiException extends RuntimeException {
    public enum Type {BadCredentials, Unauthorized, Unknown, Network, NotFound, Server, NoNetwork}

    @ToString
    @Getter
    public class ServerError {
        final String message;
        final String field;

        public ServerError(String message, String field) {
            this.message = message;
            this.field = field;
        }
    }

    private Integer code;
    private String message;
    List<ServerError> errors;

    private Type type;

    public ApiException(Type type, Exception e, String response) {
        this(type, e);
        // Created before parsing, so the list exists even when parsing throws part way; entries
        // read before the failure stay.
        errors = Lists.newArrayList();
        try {
            Timber.i("Parse errors...");
            parseErrors(response);
        } catch (Exception e1) {
            e1.printStackTrace();
            this.type = Type.Unknown;
        }
    }

    private void parseErrors(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // optInt and optString give 0 and "" when a key is missing, so a missing key cannot be
        // told apart from one sent with those values.
        code = jsonObject.optInt("code");
        message = jsonObject.optString("message");
        if (!jsonObject.has("errors") || jsonObject.isNull("errors"))
            return;
        JSONArray array = jsonObject.getJSONArray("errors");
        for (int i = 0; i < array.length(); i++) {
            JSONObject c = array.getJSONObject(i);
            errors.add(new ServerError(c.optString("message"), c.optString("field")));
        }
    }

    public boolean hasErrorsFor(String field) {
        return !getErrorsFor(field).isEmpty();
    }

    /**
     * Needs a non-null errors list, which holds only after the three-argument constructor.
     * Messages are deduplicated: the errors ("short","name"), ("short","name"), ("bad","email")
     * give {"short"} for "name".
     */
    public Set<String> getErrorsFor(final String field) {
        Iterable<ServerError> serverErrors = Iterables.filter(errors, new Predicate<ServerError>() {
            @Override
            public boolean apply(ServerError serverError) {
                return field.equals(serverError.field);
            }
        });
        return Sets.newHashSet(Iterables.transform(serverErrors, new Function<ServerError, String>() {
            @Override
            public String apply(ServerError serverError) {
                return serverError.message;
            }
        }));
    }

    public List<ServerError> getErrors() {
        return errors;
    }

    public boolean hasErrors() {
        return errors != null && errors.size() > 0;
    }

    public ApiException(Type type, Exception e) {
        super(e);
        this.type = type;
        Timber.e("REST ERROR: " + type + ", " + e.getMessage());
    }
}
