package com.calterex.internal.mesh.client.api.model;

/**
 * Call back for when a request has reached the cloud server (or failed to).
 */
public interface RequestSentCallback {

    /**
     * @param index     0 when the server accepted the request, else the HTTP status of the answer.
     * @param messageId Request ID returned when the request was sent.
     * @param status    Error body of the answer, or null.
     */
    void onRequestSent(int index, int messageId, ErrorResponse status);
}
