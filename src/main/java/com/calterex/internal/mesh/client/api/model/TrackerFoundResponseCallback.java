package com.calterex.internal.mesh.client.api.model;

/**
 * Call back for the acknowledgement of a Tracker find request.
 */
public interface TrackerFoundResponseCallback {

    /**
     * Called with the parsed answer and index 0 when the cloud answered with status 200, or with a
     * null response and the HTTP status as index otherwise.
     *
     * @param response  The parsed answer, or null.
     * @param index     0 on success, else the HTTP status of the answer.
     * @param messageId Request ID returned when the request was sent.
     * @param status    Error body of the first answer, or null.
     */
    void onAckReceived(TrackerFoundResponse response, int index, int messageId, ErrorResponse status);
}
