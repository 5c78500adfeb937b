package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.api.model.WatchdogIntervalResponse;
import com.calterex.internal.mesh.client.api.model.WatchdogIntervalResponseCallback;
import com.calterex.internal.mesh.client.api.model.WatchdogMessageRequest;
import com.calterex.internal.mesh.client.api.model.WatchdogMessageResponse;
import com.calterex.internal.mesh.client.api.model.WatchdogMessageResponseCallback;
import com.calterex.internal.mesh.client.api.model.WatchdogSetIntervalRequest;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Client calls for the Watchdog model of a mesh device. Each method fills in the REST path
 * (.../models/watchdog/messages/...), query and headers, then sends the request through the shared
 * ApiInvoker to the CNC server URL of Config and returns its request ID. Results are delivered
 * through the callbacks.
 */
public class WatchdogModelApi {

    /**
     *
     * <pre>
     *     Send a watchdog message to a device.
     * </pre>
     *
     * @param tenantID                             Tenant id.
     * @param siteID                               Site id.
     * @param meshID                               Mesh id.
     * @param deviceID                             Device id.
     * @param applicationCode                      Application code, sent as the CsrmeshApplicationCode header.
     * @param meshType                             Mesh type ("csrmesh").
     * @param multiple                             Number of answers expected; 2 or more polls for each of them.
     * @param repeats                              How often the device sends the message.
     * @param watchdogMessageRequest               Request body.
     * @param requestSentCallback                  Call back for when the request is sent to the server.
     * @param ackCallback                          Call back for the acknowledgement responses.
     * @return                                      Request ID.
     * @throws ApiException                         Api Exception.
     */
    public int message(
            String tenantID,
            String siteID,
            String meshID,
            String deviceID,
            String applicationCode,
            String meshType,
            Integer multiple,
            Integer repeats,
            WatchdogMessageRequest watchdogMessageRequest,
            RequestSentCallback requestSentCallback,
            WatchdogMessageResponseCallback ackCallback) throws ApiException {

        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The server URL is read on every call, so a changed setting applies to the next request.
        String cncServerUrl = Config.getCNCServerUrl();

        checkRequired(tenantID, "tenantID", "message");
        checkRequired(siteID, "siteID", "message");
        checkRequired(meshID, "meshID", "message");
        checkRequired(deviceID, "deviceID", "message");

        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/watchdog/messages/message";

        path = path.replaceAll("\\{" + "tenant_id" + "\\}", Matcher.quoteReplacement(apiInvoker.escapeString(tenantID)));
        path = path.replaceAll("\\{" + "site_id" + "\\}", Matcher.quoteReplacement(apiInvoker.escapeString(siteID)));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}", Matcher.quoteReplacement(apiInvoker.escapeString(meshID)));
        path = path.replaceAll("\\{" + "device_id" + "\\}", Matcher.quoteReplacement(apiInvoker.escapeString(deviceID)));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // Optional query values are sent only when non-null. A mesh type given as the text "null"
        // is also dropped.
        if (meshType != null && !"null".equals(meshType)) {
            queryParams.put("mesh_type", meshType);
        }

        if (multiple != null) {
            queryParams.put("multiple", multiple.toString());
        }

        if (repeats != null) {
            queryParams.put("repeats", repeats.toString());
        }

        headerParams.put("CsrmeshApplicationCode", applicationCode);

        String acceptHeader = "application/vnd.csrmesh.vd08r16+json";
        headerParams.put("Accept", acceptHeader);

        // multipleFlag is true only when multiple is 2 or more.
        final Boolean multipleFlag = multiple != null && multiple.intValue() > 1;

        // POST to the message endpoint, with watchdogMessageRequest as the body.
        // ApiInvoker calls the callback below with the server's answer.
        return apiInvoker.invokeAPI(
                cncServerUrl,
                path,
                "POST",
                queryParams,
                watchdogMessageRequest,
                headerParams,
                acceptHeader,
                new ApiInvoker.ApiResponseCallback() {

                    @Override
                    public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {

                        ErrorResponse errorResponse = null;

                        if (response.errResponse != null) {
                            errorResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                        }

                        // Any status other than 200 or 202 reaches only the sent callback, with
                        // its raw status.
                        if (response.status != 200 && response.status != 202) {
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(response.status, response.requestID, errorResponse);
                            }
                        } else if (response.status == 202) {
                            // Accepted: the sent callback gets 0, and the acknowledgement is
                            // fetched from the status URL of the 202 body.
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
                            }

                            ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);

                            final ErrorResponse errorResponse1 = errorResponse;
                            ResponseLinkHandler.getInstance().responseWithApiClient(
                                    apiInvoker,
                                    cncServerUrl,
                                    acceptHeader,
                                    headerParams,
                                    multipleFlag,
                                    responseLink,
                                    response.requestID,
                                    new ApiInvoker.ApiResponseCallback() {

                                        @Override
                                        public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {

                                            // A follow-up carries its own error body when it failed
                                            // (or timed out); else the first answer's is kept.
                                            ErrorResponse ackError = errorResponse1;
                                            if (response.errResponse != null) {
                                                ackError = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                                            }

                                            // A follow-up 200 gives a parsed ack with status 0. Any
                                            // other status gives a null body and that status.
                                            if (response.status == 200) {
                                                WatchdogMessageResponse watchdogMessageResponse = (WatchdogMessageResponse) ApiInvoker.deserialize(response.response, "", WatchdogMessageResponse.class);

                                                if (ackCallback != null) {
                                                    ackCallback.onAckReceived(watchdogMessageResponse, 0, response.requestID, ackError);
                                                }
                                            } else {
                                                if (ackCallback != null) {
                                                    ackCallback.onAckReceived(null, response.status, response.requestID, ackError);
                                                }
                                            }
                                        }
                                    }
                            );
                        } else {
                            // A direct 200 carries the ack itself. It is given to the ack callback
                            // with status 0, and the sent callback is not called.
                            WatchdogMessageResponse watchdogMessageResponse = (WatchdogMessageResponse) ApiInvoker.deserialize(response.response, "", WatchdogMessageResponse.class);

                            if (ackCallback != null) {
                                ackCallback.onAckReceived(watchdogMessageResponse, 0, response.requestID, errorResponse);
                            }
                        }
                    }   // onResponse()
                }   // new ApiResponseCallback()
        );
    }

    /**
     *
     * <pre>
     *     Set the watchdog interval and activation time of a device.
     * </pre>
     *
     * @param tenantID                             Tenant id.
     * @param siteID                               Site id.
     * @param meshID                               Mesh id.
     * @param deviceID                             Device id.
     * @param applicationCode                      Application code, sent as the CsrmeshApplicationCode header.
     * @param meshType                             Mesh type ("csrmesh").
     * @param multiple                             Number of answers expected; 2 or more polls for each of them.
     * @param repeats                              How often the device sends the message.
     * @param watchdogSetIntervalRequest           Request body.
     * @param requestSentCallback                  Call back for when the request is sent to the server.
     * @param ackCallback                          Call back for the acknowledgement responses.
     * @return                                      Request ID.
     * @throws ApiException                         Api Exception.
     */
    public int setInterval(
            String tenantID,
            String siteID,
            String meshID,
            String deviceID,
            String applicationCode,
            String meshType,
            Integer multiple,
            Integer repeats,
            WatchdogSetIntervalRequest watchdogSetIntervalRequest,
            RequestSentCallback requestSentCallback,
            WatchdogIntervalResponseCallback ackCallback) throws ApiException {

        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The server URL is read on every call, so a changed setting applies to the next request.
        String cncServerUrl = Config.getCNCServerUrl();

        checkRequired(tenantID, "tenantID", "setInterval");
        checkRequired(siteID, "siteID", "setInterval");
        checkRequired(meshID, "meshID", "setInterval");
        checkRequired(deviceID, "deviceID", "setInterval");

        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/watchdog/messages/set_interval";

        path = path.replaceAll("\\{" + "tenant_id" + "\\}", Matcher.quoteReplacement(apiInvoker.escapeString(tenantID)));
        path = path.replaceAll("\\{" + "site_id" + "\\}", Matcher.quoteReplacement(apiInvoker.escapeString(siteID)));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}", Matcher.quoteReplacement(apiInvoker.escapeString(meshID)));
        path = path.replaceAll("\\{" + "device_id" + "\\}", Matcher.quoteReplacement(apiInvoker.escapeString(deviceID)));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // Optional query values are sent only when non-null. A mesh type given as the text "null"
        // is also dropped.
        if (meshType != null && !"null".equals(meshType)) {
            queryParams.put("mesh_type", meshType);
        }

        if (multiple != null) {
            queryParams.put("multiple", multiple.toString());
        }

        if (repeats != null) {
            queryParams.put("repeats", repeats.toString());
        }

        headerParams.put("CsrmeshApplicationCode", applicationCode);

        String acceptHeader = "application/vnd.csrmesh.vd08r16+json";
        headerParams.put("Accept", acceptHeader);

        // multipleFlag is true only when multiple is 2 or more.
        final Boolean multipleFlag = multiple != null && multiple.intValue() > 1;

        // POST to the set_interval endpoint, with watchdogSetIntervalRequest as the body.
        // ApiInvoker calls the callback below with the server's answer.
        return apiInvoker.invokeAPI(
                cncServerUrl,
                path,
                "POST",
                queryParams,
                watchdogSetIntervalRequest,
                headerParams,
                acceptHeader,
                new ApiInvoker.ApiResponseCallback() {

                    @Override
                    public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {

                        ErrorResponse errorResponse = null;

                        if (response.errResponse != null) {
                            errorResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                        }

                        // Any status other than 200 or 202 reaches only the sent callback, with
                        // its raw status.
                        if (response.status != 200 && response.status != 202) {
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(response.status, response.requestID, errorResponse);
                            }
                        } else if (response.status == 202) {
                            // Accepted: the sent callback gets 0, and the acknowledgement is
                            // fetched from the status URL of the 202 body.
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
                            }

                            ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);

                            final ErrorResponse errorResponse1 = errorResponse;
                            ResponseLinkHandler.getInstance().responseWithApiClient(
                                    apiInvoker,
                                    cncServerUrl,
                                    acceptHeader,
                                    headerParams,
                                    multipleFlag,
                                    responseLink,
                                    response.requestID,
                                    new ApiInvoker.ApiResponseCallback() {

                                        @Override
                                        public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {

                                            // A follow-up carries its own error body when it failed
                                            // (or timed out); else the first answer's is kept.
                                            ErrorResponse ackError = errorResponse1;
                                            if (response.errResponse != null) {
                                                ackError = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                                            }

                                            // A follow-up 200 gives a parsed ack with status 0. Any
                                            // other status gives a null body and that status.
                                            if (response.status == 200) {
                                                WatchdogIntervalResponse watchdogIntervalResponse = (WatchdogIntervalResponse) ApiInvoker.deserialize(response.response, "", WatchdogIntervalResponse.class);

                                                if (ackCallback != null) {
                                                    ackCallback.onAckReceived(watchdogIntervalResponse, 0, response.requestID, ackError);
                                                }
                                            } else {
                                                if (ackCallback != null) {
                                                    ackCallback.onAckReceived(null, response.status, response.requestID, ackError);
                                                }
                                            }
                                        }
                                    }
                            );
                        } else {
                            // A direct 200 carries the ack itself. It is given to the ack callback
                            // with status 0, and the sent callback is not called.
                            WatchdogIntervalResponse watchdogIntervalResponse = (WatchdogIntervalResponse) ApiInvoker.deserialize(response.response, "", WatchdogIntervalResponse.class);

                            if (ackCallback != null) {
                                ackCallback.onAckReceived(watchdogIntervalResponse, 0, response.requestID, errorResponse);
                            }
                        }
                    }   // onResponse()
                }   // new ApiResponseCallback()
        );
    }

    private static void checkRequired(String value, String name, String method) throws ApiException {
        if (value == null) {
            throw new ApiException(400, "Missing the required parameter '" + name + "' when calling " + method);
        }
    }
}
