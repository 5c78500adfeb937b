package com.calterex.internal.mesh.client.api;

/**
 * Error of the REST client: a request that could not be built or sent, or an answer that could
 * not be read. The code is the HTTP status the error stands for (500 when no answer was had).
 */
public class ApiException extends Exception {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
