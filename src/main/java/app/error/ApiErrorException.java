package app.error;

import com.google.gson.JsonParseException;

/**
 * An error code and message the server returned in place of a result, e.g. 10010 for invalid
 * credentials or 10015 for an expired password. It is a JsonParseException so that it leaves the
 * deserializers (SafeDeserializer rethrows those as they are) and reaches the caller unwrapped.
 */
public class ApiErrorException extends JsonParseException {
    private final int code;
    private final String context;

    /**
     * @param code    the server's error code
     * @param message the server's message
     * @param context the request the error belongs to, e.g. "login"
     */
    public ApiErrorException(int code, String message, String context) {
        super(message);
        this.code = code;
        this.context = context;
    }

    public int getCode() {
        return code;
    }

    public String getContext() {
        return context;
    }
}
