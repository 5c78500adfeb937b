package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.LightSetColorTempRequest;
import com.calterex.internal.mesh.client.api.model.LightSetLevelRequest;
import com.calterex.internal.mesh.client.api.model.LightSetPowerLevelRequest;
import com.calterex.internal.mesh.client.api.model.LightSetRgbRequest;
import com.calterex.internal.mesh.client.api.model.LightSetWhiteRequest;
import com.calterex.internal.mesh.client.api.model.LightStateResponse;
import com.calterex.internal.mesh.client.api.model.LightStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.LightWhiteResponse;
import com.calterex.internal.mesh.client.api.model.LightWhiteResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Client calls for the Light model of a mesh device. Each method fills in the REST path
 * (.../models/light/messages/...), query and headers, then sends the request through the shared
 * ApiInvoker to the CNC server URL of Config and returns its request ID. Results are delivered
 * through the callbacks.
 */
public class LightModelApi {

    /**
     *
     * <pre>
     *     Set the colour and level of a light.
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
     * @param ack                                  Whether the device is asked to acknowledge; false reports only the sending.
     * @param lightSetRgbRequest                   Request body.
     * @param requestSentCallback                  Call back for when the request is sent to the server.
     * @param ackCallback                          Call back for the acknowledgement responses.
     * @return                                      Request ID.
     * @throws ApiException                         Api Exception.
     */
    public int setRgb(
            String tenantID,
            String siteID,
            String meshID,
            String deviceID,
            String applicationCode,
            String meshType,
            Integer multiple,
            Integer repeats,
            Boolean ack,
            LightSetRgbRequest lightSetRgbRequest,
            RequestSentCallback requestSentCallback,
            LightStateResponseCallback ackCallback) throws ApiException {

        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The server URL is read on every call, so a changed setting applies to the next request.
        String cncServerUrl = Config.getCNCServerUrl();

        checkRequired(tenantID, "tenantID", "setRgb");
        checkRequired(siteID, "siteID", "setRgb");
        checkRequired(meshID, "meshID", "setRgb");
        checkRequired(deviceID, "deviceID", "setRgb");

        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/set_rgb";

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

        if (ack != null) {
            queryParams.put("ack", ack.toString());
        }

        headerParams.put("CsrmeshApplicationCode", applicationCode);

        String acceptHeader = "application/vnd.csrmesh.vd08r16+json";
        headerParams.put("Accept", acceptHeader);

        // multipleFlag is true only when multiple is 2 or more.
        final Boolean multipleFlag = multiple != null && multiple.intValue() > 1;

        // With ack=false the device sends no acknowledgement, so only the sending is reported.
        final boolean noAck = ack != null && !ack.booleanValue();

        // POST to the set_rgb endpoint, with lightSetRgbRequest as the body.
        // ApiInvoker calls the callback below with the server's answer.
        return apiInvoker.invokeAPI(
                cncServerUrl,
                path,
                "POST",
                queryParams,
                lightSetRgbRequest,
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
                        } else if (noAck) {
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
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
                                                LightStateResponse lightStateResponse = (LightStateResponse) ApiInvoker.deserialize(response.response, "", LightStateResponse.class);

                                                if (ackCallback != null) {
                                                    ackCallback.onAckReceived(lightStateResponse, 0, response.requestID, ackError);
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
                            LightStateResponse lightStateResponse = (LightStateResponse) ApiInvoker.deserialize(response.response, "", LightStateResponse.class);

                            if (ackCallback != null) {
                                ackCallback.onAckReceived(lightStateResponse, 0, response.requestID, errorResponse);
                            }
                        }
                    }   // onResponse()
                }   // new ApiResponseCallback()
        );
    }

    /**
     *
     * <pre>
     *     Set the level of a light.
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
     * @param ack                                  Whether the device is asked to acknowledge; false reports only the sending.
     * @param lightSetLevelRequest                 Request body.
     * @param requestSentCallback                  Call back for when the request is sent to the server.
     * @param ackCallback                          Call back for the acknowledgement responses.
     * @return                                      Request ID.
     * @throws ApiException                         Api Exception.
     */
    public int setLevel(
            String tenantID,
            String siteID,
            String meshID,
            String deviceID,
            String applicationCode,
            String meshType,
            Integer multiple,
            Integer repeats,
            Boolean ack,
            LightSetLevelRequest lightSetLevelRequest,
            RequestSentCallback requestSentCallback,
            LightStateResponseCallback ackCallback) throws ApiException {

        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The server URL is read on every call, so a changed setting applies to the next request.
        String cncServerUrl = Config.getCNCServerUrl();

        checkRequired(tenantID, "tenantID", "setLevel");
        checkRequired(siteID, "siteID", "setLevel");
        checkRequired(meshID, "meshID", "setLevel");
        checkRequired(deviceID, "deviceID", "setLevel");

        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/set_level";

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

        if (ack != null) {
            queryParams.put("ack", ack.toString());
        }

        headerParams.put("CsrmeshApplicationCode", applicationCode);

        String acceptHeader = "application/vnd.csrmesh.vd08r16+json";
        headerParams.put("Accept", acceptHeader);

        // multipleFlag is true only when multiple is 2 or more.
        final Boolean multipleFlag = multiple != null && multiple.intValue() > 1;

        // With ack=false the device sends no acknowledgement, so only the sending is reported.
        final boolean noAck = ack != null && !ack.booleanValue();

        // POST to the set_level endpoint, with lightSetLevelRequest as the body.
        // ApiInvoker calls the callback below with the server's answer.
        return apiInvoker.invokeAPI(
                cncServerUrl,
                path,
                "POST",
                queryParams,
                lightSetLevelRequest,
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
                        } else if (noAck) {
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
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
                                                LightStateResponse lightStateResponse = (LightStateResponse) ApiInvoker.deserialize(response.response, "", LightStateResponse.class);

                                                if (ackCallback != null) {
                                                    ackCallback.onAckReceived(lightStateResponse, 0, response.requestID, ackError);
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
                            LightStateResponse lightStateResponse = (LightStateResponse) ApiInvoker.deserialize(response.response, "", LightStateResponse.class);

                            if (ackCallback != null) {
                                ackCallback.onAckReceived(lightStateResponse, 0, response.requestID, errorResponse);
                            }
                        }
                    }   // onResponse()
                }   // new ApiResponseCallback()
        );
    }

    /**
     *
     * <pre>
     *     Set the power state and level of a light.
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
     * @param ack                                  Whether the device is asked to acknowledge; false reports only the sending.
     * @param lightSetPowerLevelRequest            Request body.
     * @param requestSentCallback                  Call back for when the request is sent to the server.
     * @param ackCallback                          Call back for the acknowledgement responses.
     * @return                                      Request ID.
     * @throws ApiException                         Api Exception.
     */
    public int setPowerLevel(
            String tenantID,
            String siteID,
            String meshID,
            String deviceID,
            String applicationCode,
            String meshType,
            Integer multiple,
            Integer repeats,
            Boolean ack,
            LightSetPowerLevelRequest lightSetPowerLevelRequest,
            RequestSentCallback requestSentCallback,
            LightStateResponseCallback ackCallback) throws ApiException {

        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The server URL is read on every call, so a changed setting applies to the next request.
        String cncServerUrl = Config.getCNCServerUrl();

        checkRequired(tenantID, "tenantID", "setPowerLevel");
        checkRequired(siteID, "siteID", "setPowerLevel");
        checkRequired(meshID, "meshID", "setPowerLevel");
        checkRequired(deviceID, "deviceID", "setPowerLevel");

        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/set_power_level";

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

        if (ack != null) {
            queryParams.put("ack", ack.toString());
        }

        headerParams.put("CsrmeshApplicationCode", applicationCode);

        String acceptHeader = "application/vnd.csrmesh.vd08r16+json";
        headerParams.put("Accept", acceptHeader);

        // multipleFlag is true only when multiple is 2 or more.
        final Boolean multipleFlag = multiple != null && multiple.intValue() > 1;

        // With ack=false the device sends no acknowledgement, so only the sending is reported.
        final boolean noAck = ack != null && !ack.booleanValue();

        // POST to the set_power_level endpoint, with lightSetPowerLevelRequest as the body.
        // ApiInvoker calls the callback below with the server's answer.
        return apiInvoker.invokeAPI(
                cncServerUrl,
                path,
                "POST",
                queryParams,
                lightSetPowerLevelRequest,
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
                        } else if (noAck) {
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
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
                                                LightStateResponse lightStateResponse = (LightStateResponse) ApiInvoker.deserialize(response.response, "", LightStateResponse.class);

                                                if (ackCallback != null) {
                                                    ackCallback.onAckReceived(lightStateResponse, 0, response.requestID, ackError);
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
                            LightStateResponse lightStateResponse = (LightStateResponse) ApiInvoker.deserialize(response.response, "", LightStateResponse.class);

                            if (ackCallback != null) {
                                ackCallback.onAckReceived(lightStateResponse, 0, response.requestID, errorResponse);
                            }
                        }
                    }   // onResponse()
                }   // new ApiResponseCallback()
        );
    }

    /**
     *
     * <pre>
     *     Set the white level of a light.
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
     * @param ack                                  Whether the device is asked to acknowledge; false reports only the sending.
     * @param lightSetWhiteRequest                 Request body.
     * @param requestSentCallback                  Call back for when the request is sent to the server.
     * @param ackCallback                          Call back for the acknowledgement responses.
     * @return                                      Request ID.
     * @throws ApiException                         Api Exception.
     */
    public int setWhite(
            String tenantID,
            String siteID,
            String meshID,
            String deviceID,
            String applicationCode,
            String meshType,
            Integer multiple,
            Integer repeats,
            Boolean ack,
            LightSetWhiteRequest lightSetWhiteRequest,
            RequestSentCallback requestSentCallback,
            LightWhiteResponseCallback ackCallback) throws ApiException {

        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The server URL is read on every call, so a changed setting applies to the next request.
        String cncServerUrl = Config.getCNCServerUrl();

        checkRequired(tenantID, "tenantID", "setWhite");
        checkRequired(siteID, "siteID", "setWhite");
        checkRequired(meshID, "meshID", "setWhite");
        checkRequired(deviceID, "deviceID", "setWhite");

        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/set_white";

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

        if (ack != null) {
            queryParams.put("ack", ack.toString());
        }

        headerParams.put("CsrmeshApplicationCode", applicationCode);

        String acceptHeader = "application/vnd.csrmesh.vd08r16+json";
        headerParams.put("Accept", acceptHeader);

        // multipleFlag is true only when multiple is 2 or more.
        final Boolean multipleFlag = multiple != null && multiple.intValue() > 1;

        // With ack=false the device sends no acknowledgement, so only the sending is reported.
        final boolean noAck = ack != null && !ack.booleanValue();

        // POST to the set_white endpoint, with lightSetWhiteRequest as the body.
        // ApiInvoker calls the callback below with the server's answer.
        return apiInvoker.invokeAPI(
                cncServerUrl,
                path,
                "POST",
                queryParams,
                lightSetWhiteRequest,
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
                        } else if (noAck) {
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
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
                                                LightWhiteResponse lightWhiteResponse = (LightWhiteResponse) ApiInvoker.deserialize(response.response, "", LightWhiteResponse.class);

                                                if (ackCallback != null) {
                                                    ackCallback.onAckReceived(lightWhiteResponse, 0, response.requestID, ackError);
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
                            LightWhiteResponse lightWhiteResponse = (LightWhiteResponse) ApiInvoker.deserialize(response.response, "", LightWhiteResponse.class);

                            if (ackCallback != null) {
                                ackCallback.onAckReceived(lightWhiteResponse, 0, response.requestID, errorResponse);
                            }
                        }
                    }   // onResponse()
                }   // new ApiResponseCallback()
        );
    }

    /**
     *
     * <pre>
     *     Set the colour temperature of a light.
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
     * @param lightSetColorTempRequest             Request body.
     * @param requestSentCallback                  Call back for when the request is sent to the server.
     * @param ackCallback                          Call back for the acknowledgement responses.
     * @return                                      Request ID.
     * @throws ApiException                         Api Exception.
     */
    public int setColorTemp(
            String tenantID,
            String siteID,
            String meshID,
            String deviceID,
            String applicationCode,
            String meshType,
            Integer multiple,
            Integer repeats,
            LightSetColorTempRequest lightSetColorTempRequest,
            RequestSentCallback requestSentCallback,
            LightStateResponseCallback ackCallback) throws ApiException {

        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The server URL is read on every call, so a changed setting applies to the next request.
        String cncServerUrl = Config.getCNCServerUrl();

        checkRequired(tenantID, "tenantID", "setColorTemp");
        checkRequired(siteID, "siteID", "setColorTemp");
        checkRequired(meshID, "meshID", "setColorTemp");
        checkRequired(deviceID, "deviceID", "setColorTemp");

        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/set_color_temp";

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

        // POST to the set_color_temp endpoint, with lightSetColorTempRequest as the body.
        // ApiInvoker calls the callback below with the server's answer.
        return apiInvoker.invokeAPI(
                cncServerUrl,
                path,
                "POST",
                queryParams,
                lightSetColorTempRequest,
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
                                                LightStateResponse lightStateResponse = (LightStateResponse) ApiInvoker.deserialize(response.response, "", LightStateResponse.class);

                                                if (ackCallback != null) {
                                                    ackCallback.onAckReceived(lightStateResponse, 0, response.requestID, ackError);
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
                            LightStateResponse lightStateResponse = (LightStateResponse) ApiInvoker.deserialize(response.response, "", LightStateResponse.class);

                            if (ackCallback != null) {
                                ackCallback.onAckReceived(lightStateResponse, 0, response.requestID, errorResponse);
                            }
                        }
                    }   // onResponse()
                }   // new ApiResponseCallback()
        );
    }

    /**
     *
     * <pre>
     *     Get the state of a light.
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
     * @param requestSentCallback                  Call back for when the request is sent to the server.
     * @param ackCallback                          Call back for the acknowledgement responses.
     * @return                                      Request ID.
     * @throws ApiException                         Api Exception.
     */
    public int getState(
            String tenantID,
            String siteID,
            String meshID,
            String deviceID,
            String applicationCode,
            String meshType,
            Integer multiple,
            Integer repeats,
            RequestSentCallback requestSentCallback,
            LightStateResponseCallback ackCallback) throws ApiException {

        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The server URL is read on every call, so a changed setting applies to the next request.
        String cncServerUrl = Config.getCNCServerUrl();

        checkRequired(tenantID, "tenantID", "getState");
        checkRequired(siteID, "siteID", "getState");
        checkRequired(meshID, "meshID", "getState");
        checkRequired(deviceID, "deviceID", "getState");

        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/get_state";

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

        // GET to the get_state endpoint.
        // ApiInvoker calls the callback below with the server's answer.
        return apiInvoker.invokeAPI(
                cncServerUrl,
                path,
                "GET",
                queryParams,
                null,
                headerParams,
                "",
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
                                    "",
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
                                                LightStateResponse lightStateResponse = (LightStateResponse) ApiInvoker.deserialize(response.response, "", LightStateResponse.class);

                                                if (ackCallback != null) {
                                                    ackCallback.onAckReceived(lightStateResponse, 0, response.requestID, ackError);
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
                            LightStateResponse lightStateResponse = (LightStateResponse) ApiInvoker.deserialize(response.response, "", LightStateResponse.class);

                            if (ackCallback != null) {
                                ackCallback.onAckReceived(lightStateResponse, 0, response.requestID, errorResponse);
                            }
                        }
                    }   // onResponse()
                }   // new ApiResponseCallback()
        );
    }

    /**
     *
     * <pre>
     *     Get the white level of a light.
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
     * @param requestSentCallback                  Call back for when the request is sent to the server.
     * @param ackCallback                          Call back for the acknowledgement responses.
     * @return                                      Request ID.
     * @throws ApiException                         Api Exception.
     */
    public int getWhite(
            String tenantID,
            String siteID,
            String meshID,
            String deviceID,
            String applicationCode,
            String meshType,
            Integer multiple,
            Integer repeats,
            RequestSentCallback requestSentCallback,
            LightWhiteResponseCallback ackCallback) throws ApiException {

        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The server URL is read on every call, so a changed setting applies to the next request.
        String cncServerUrl = Config.getCNCServerUrl();

        checkRequired(tenantID, "tenantID", "getWhite");
        checkRequired(siteID, "siteID", "getWhite");
        checkRequired(meshID, "meshID", "getWhite");
        checkRequired(deviceID, "deviceID", "getWhite");

        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/get_white";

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

        // GET to the get_white endpoint.
        // ApiInvoker calls the callback below with the server's answer.
        return apiInvoker.invokeAPI(
                cncServerUrl,
                path,
                "GET",
                queryParams,
                null,
                headerParams,
                "",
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
                                    "",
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
                                                LightWhiteResponse lightWhiteResponse = (LightWhiteResponse) ApiInvoker.deserialize(response.response, "", LightWhiteResponse.class);

                                                if (ackCallback != null) {
                                                    ackCallback.onAckReceived(lightWhiteResponse, 0, response.requestID, ackError);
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
                            LightWhiteResponse lightWhiteResponse = (LightWhiteResponse) ApiInvoker.deserialize(response.response, "", LightWhiteResponse.class);

                            if (ackCallback != null) {
                                ackCallback.onAckReceived(lightWhiteResponse, 0, response.requestID, errorResponse);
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
