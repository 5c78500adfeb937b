package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.api.model.TrackerFindRequest;
import com.calterex.internal.mesh.client.api.model.TrackerFoundResponse;
import com.calterex.internal.mesh.client.api.model.TrackerFoundResponseCallback;
import com.calterex.internal.mesh.client.api.model.TrackerSetProximityConfigRequest;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Client calls for the Tracker model of a mesh device. Each method fills in the REST path
 * (.../models/tracker/messages/...), query and headers, then sends the request through the shared
 * ApiInvoker to the CNC server URL of Config and returns its request ID. Results are delivered
 * through the callbacks.
 */
public class TrackerModelApi {

    /**
     *
     * <pre>
     *     Ask a device whether it has seen an asset.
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
     * @param trackerFindRequest                   Request body.
     * @param requestSentCallback                  Call back for when the request is sent to the server.
     * @param ackCallback                          Call back for the acknowledgement responses.
     * @return                                      Request ID.
     * @throws ApiException                         Api Exception.
     */
    public int find(
            String tenantID,
            String siteID,
            String meshID,
            String deviceID,
            String applicationCode,
            String meshType,
            Integer multiple,
            Integer repeats,
            TrackerFindRequest trackerFindRequest,
            RequestSentCallback requestSentCallback,
            TrackerFoundResponseCallback ackCallback) throws ApiException {

        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The server URL is read on every call, so a changed setting applies to the next request.
        String cncServerUrl = Config.getCNCServerUrl();

        checkRequired(tenantID, "tenantID", "find");
        checkRequired(siteID, "siteID", "find");
        checkRequired(meshID, "meshID", "find");
        checkRequired(deviceID, "deviceID", "find");

        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/tracker/messages/find";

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

        // POST to the find endpoint, with trackerFindRequest as the body.
        // ApiInvoker calls the callback below with the server's answer.
        return apiInvoker.invokeAPI(
                cncServerUrl,
                path,
                "POST",
                queryParams,
                trackerFindRequest,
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
                                                TrackerFoundResponse trackerFoundResponse = (TrackerFoundResponse) ApiInvoker.deserialize(response.response, "", TrackerFoundResponse.class);

                                                if (ackCallback != null) {
                                                    ackCallback.onAckReceived(trackerFoundResponse, 0, response.requestID, ackError);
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
                            TrackerFoundResponse trackerFoundResponse = (TrackerFoundResponse) ApiInvoker.deserialize(response.response, "", TrackerFoundResponse.class);

                            if (ackCallback != null) {
                                ackCallback.onAckReceived(trackerFoundResponse, 0, response.requestID, errorResponse);
                            }
                        }
                    }   // onResponse()
                }   // new ApiResponseCallback()
        );
    }

    /**
     *
     * <pre>
     *     Clear the tracker cache of a device.
     * </pre>
     *
     * @param tenantID                             Tenant id.
     * @param siteID                               Site id.
     * @param meshID                               Mesh id.
     * @param deviceID                             Device id.
     * @param applicationCode                      Application code, sent as the CsrmeshApplicationCode header.
     * @param meshType                             Mesh type ("csrmesh").
     * @param multiple                             Number of answers expected; 2 or more polls for each of them.
     * @param requestSentCallback                  Call back for when the request is sent to the server.
     * @return                                      Request ID.
     * @throws ApiException                         Api Exception.
     */
    public int clearCache(
            String tenantID,
            String siteID,
            String meshID,
            String deviceID,
            String applicationCode,
            String meshType,
            Integer multiple,
            RequestSentCallback requestSentCallback) throws ApiException {

        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The server URL is read on every call, so a changed setting applies to the next request.
        String cncServerUrl = Config.getCNCServerUrl();

        checkRequired(tenantID, "tenantID", "clearCache");
        checkRequired(siteID, "siteID", "clearCache");
        checkRequired(meshID, "meshID", "clearCache");
        checkRequired(deviceID, "deviceID", "clearCache");

        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/tracker/messages/clear_cache";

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

        headerParams.put("CsrmeshApplicationCode", applicationCode);

        String acceptHeader = "application/vnd.csrmesh.vd08r16+json";
        headerParams.put("Accept", acceptHeader);

        // POST to the clear_cache endpoint.
        // ApiInvoker calls the callback below with the server's answer.
        return apiInvoker.invokeAPI(
                cncServerUrl,
                path,
                "POST",
                queryParams,
                null,
                headerParams,
                acceptHeader,
                new ApiInvoker.ApiResponseCallback() {

                    @Override
                    public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {

                        ErrorResponse errorResponse = null;

                        if (response.errResponse != null) {
                            errorResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                        }

                        // Any status other than 200 or 202 is a failure, reported with its status.
                        // There is no acknowledgement to wait for, so an accepted request is done.
                        if (requestSentCallback != null) {
                            if (response.status != 200 && response.status != 202) {
                                requestSentCallback.onRequestSent(response.status, response.requestID, errorResponse);
                            } else {
                                requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
                            }
                        }
                    }   // onResponse()
                }   // new ApiResponseCallback()
        );
    }

    /**
     *
     * <pre>
     *     Set the proximity configuration of a device.
     * </pre>
     *
     * @param tenantID                             Tenant id.
     * @param siteID                               Site id.
     * @param meshID                               Mesh id.
     * @param deviceID                             Device id.
     * @param applicationCode                      Application code, sent as the CsrmeshApplicationCode header.
     * @param meshType                             Mesh type ("csrmesh").
     * @param multiple                             Number of answers expected; 2 or more polls for each of them.
     * @param trackerSetProximityConfigRequest     Request body.
     * @param requestSentCallback                  Call back for when the request is sent to the server.
     * @return                                      Request ID.
     * @throws ApiException                         Api Exception.
     */
    public int setProximityConfig(
            String tenantID,
            String siteID,
            String meshID,
            String deviceID,
            String applicationCode,
            String meshType,
            Integer multiple,
            TrackerSetProximityConfigRequest trackerSetProximityConfigRequest,
            RequestSentCallback requestSentCallback) throws ApiException {

        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The server URL is read on every call, so a changed setting applies to the next request.
        String cncServerUrl = Config.getCNCServerUrl();

        checkRequired(tenantID, "tenantID", "setProximityConfig");
        checkRequired(siteID, "siteID", "setProximityConfig");
        checkRequired(meshID, "meshID", "setProximityConfig");
        checkRequired(deviceID, "deviceID", "setProximityConfig");

        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/tracker/messages/set_proximity_config";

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

        headerParams.put("CsrmeshApplicationCode", applicationCode);

        String acceptHeader = "application/vnd.csrmesh.vd08r16+json";
        headerParams.put("Accept", acceptHeader);

        // POST to the set_proximity_config endpoint, with trackerSetProximityConfigRequest as the body.
        // ApiInvoker calls the callback below with the server's answer.
        return apiInvoker.invokeAPI(
                cncServerUrl,
                path,
                "POST",
                queryParams,
                trackerSetProximityConfigRequest,
                headerParams,
                acceptHeader,
                new ApiInvoker.ApiResponseCallback() {

                    @Override
                    public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {

                        ErrorResponse errorResponse = null;

                        if (response.errResponse != null) {
                            errorResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                        }

                        // Any status other than 200 or 202 is a failure, reported with its status.
                        // There is no acknowledgement to wait for, so an accepted request is done.
                        if (requestSentCallback != null) {
                            if (response.status != 200 && response.status != 202) {
                                requestSentCallback.onRequestSent(response.status, response.requestID, errorResponse);
                            } else {
                                requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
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
