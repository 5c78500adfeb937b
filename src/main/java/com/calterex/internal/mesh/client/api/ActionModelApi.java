/*
 * Sends action-model messages for one device (delete, get, get_action_status and set_action) to
 * the server URL read from Config, through the shared ApiInvoker instance, and returns the request
 * ID that invokeAPI yields. Each method fills the path with escaped tenant, site, mesh and device
 * IDs. It adds the optional mesh_type, multiple and repeats query parameters, the application-code
 * header and the Accept header. It then passes a callback that routes the reply by status. A 202
 * carries a link that ResponseLinkHandler follows, and that follow-up reply reaches the
 * acknowledgement callback. A direct 200 reaches the acknowledgement callback at once.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ActionActionStatusResponse;
import com.calterex.internal.mesh.client.api.model.ActionActionStatusResponseCallback;
import com.calterex.internal.mesh.client.api.model.ActionDeleteAckResponse;
import com.calterex.internal.mesh.client.api.model.ActionDeleteAckResponseCallback;
import com.calterex.internal.mesh.client.api.model.ActionDeleteRequest;
import com.calterex.internal.mesh.client.api.model.ActionGetActionAckResponse;
import com.calterex.internal.mesh.client.api.model.ActionGetActionAckResponseCallback;
import com.calterex.internal.mesh.client.api.model.ActionGetRequest;
import com.calterex.internal.mesh.client.api.model.ActionSetActionAckResponse;
import com.calterex.internal.mesh.client.api.model.ActionSetActionAckResponseCallback;
import com.calterex.internal.mesh.client.api.model.ActionSetActionRequest;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields, so instances hold no state; every call fetches the invoker and the server URL
 * afresh.
 */
public class ActionModelApi {

    /**
     *
     * <pre>
     *     Delete the action data of the action.
     * </pre>
     *
     * @param tenantID                             Tenant id.
     * @param siteID                               Site id.
     * @param meshID                               Mesh id.
     * @param deviceID                             Device id.

     * @param actionDeleteRequest                 Action delete request.
     * @param requestSentCallback                   Call back for when the request is sent to the server.
     * @param ackCallback                           Call back for the acknowledgement responses.
     * @return                                      Request ID.
     * @throws ApiException                         Api Exception.
     */
    public int delete(
            String tenantID,
            String siteID,
            String meshID,
            String deviceID,

            String applicationCode,

            String meshType,
            Integer multiple,
            Integer repeats,

            ActionDeleteRequest actionDeleteRequest,

            RequestSentCallback requestSentCallback,
            ActionDeleteAckResponseCallback ackCallback) throws ApiException {

        // The same invoker instance is later handed to ResponseLinkHandler, so the follow-up
        // request made after a 202 goes through it too.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // Read on every call, so a changed URL in Config applies to the next request. The captured
        // value is reused for the link follow-up of this request.
        String cncServerUrl = Config.getCNCServerUrl();

        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/action/messages/delete".replaceAll("\\{format\\}","json");

        // Each placeholder is replaced by the escaped ID, so for tenant T1 and device 5 the path
        // reads /tenants/T1/sites/…/devices/5/models/action/messages/delete. A null ID throws
        // NullPointerException at toString() before anything is sent.
        path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantID.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteID.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshID.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceID.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        // This header map is also handed to ResponseLinkHandler on a 202, so the application code
        // and the Accept value travel with the follow-up request.
        Map<String, String> headerParams = new HashMap<String, String>();

        // Optional parameters are added only when non-null. The extra test on the literal text
        // "null" also drops a meshType string spelled that way.
        if (meshType != null && !"null".equals(meshType.toString())) {
            queryParams.put("mesh_type", meshType.toString());
        }

        if (multiple != null && !"null".equals(multiple.toString())) {
            queryParams.put("multiple", multiple.toString());
        }

        if (repeats != null && !"null".equals(repeats.toString())) {
            queryParams.put("repeats", repeats.toString());
        }

        // Put unconditionally, so a null applicationCode is stored in the map as a null header
        // value.
        headerParams.put("CsrmeshApplicationCode", applicationCode);

        // Removing "mediaType=" and both braces leaves application/vnd.csrmesh.vd08r16+json. That
        // string is set as the Accept header and passed again as a separate argument to invokeAPI
        // and ResponseLinkHandler.
        String acceptHeader = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
        headerParams.put("Accept", acceptHeader);


        String finalAcceptHeader = acceptHeader;

        final boolean ack = queryParams != null && queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        final boolean ackSpecified = queryParams != null && queryParams.get("ack") != null;
        final Boolean multipleFlag;

        // True only when multiple is 2 or more; null, 0, 1 and negative values give false. For
        // example, multiple=3 gives true and multiple=1 gives false. The flag is passed only to
        // ResponseLinkHandler.
        if (multiple == null || multiple.intValue() <= 1) {
            multipleFlag = false;
        } else {
            multipleFlag = true;
        }

        // Starts at -1, but any ApiException from invokeAPI is rethrown, so a normal return always
        // carries the value invokeAPI produced.
        Integer requestID = -1;

        try {

            // POST with actionDeleteRequest as the body. The anonymous callback below handles the
            // reply, and it forwards response.requestID to whichever user callback fires.
            requestID = apiInvoker.invokeAPI (
                    cncServerUrl,
                    path,
                    "POST",
                    queryParams,
                    actionDeleteRequest,
                    headerParams,
                    finalAcceptHeader,
                    new ApiInvoker.ApiResponseCallback() {

                        @Override
                        public void onResponse (ApiInvoker.ApiResponse response) throws ApiException {

                            // errResponse is deserialized whenever it is present, even on 200 or
                            // 202. The resulting ErrorResponse, or null, is passed to every user
                            // callback invoked for this reply.
                            ErrorResponse errorResponse = null;

                            if (response.errResponse != null) {
                                errorResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                            }

                            // Any status other than 200 or 202 is reported only through
                            // requestSentCallback, with that status, and ackCallback is not
                            // called. A 404, for instance, yields onRequestSent(404, id, error).
                            if (response.status != 200 && response.status != 202) {
                                if (requestSentCallback != null) {
                                    requestSentCallback.onRequestSent(response.status, response.requestID, errorResponse);
                                }
                            } else if (ackSpecified && !ack) {
                                if (requestSentCallback != null) {
                                    requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
                                }
                            } else if (response.status == 202) {
                                // On 202 the caller first learns the request was sent, with status
                                // 0. The body is then treated as a link whose reply carries the
                                // acknowledgement.
                                if (requestSentCallback != null) {
                                    requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
                                }

                                try {
                                    ResponseLink responseLink = null;
                                    // If the 202 body cannot be read as a ResponseLink,
                                    // deserialize throws ApiException out of onResponse, after
                                    // requestSentCallback has already fired.
                                    responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);

                                    // The inner callback can only capture an effectively final
                                    // local, and errorResponse is reassigned above, so it is
                                    // copied here.
                                    final ErrorResponse errorResponse1 = errorResponse;
                                    // The link is followed with the same invoker, server URL,
                                    // Accept value and headers as the original request. The inner
                                    // callback receives that follow-up reply.
                                    ResponseLinkHandler.getInstance().responseWithApiClient (
                                            apiInvoker,
                                            cncServerUrl,
                                            finalAcceptHeader,
                                            headerParams,
                                            multipleFlag,
                                            responseLink,
                                            response.requestID,
                                            new ApiInvoker.ApiResponseCallback() {

                                                @Override
                                                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {

                                                    // Only a 200 follow-up is parsed into
                                                    // ActionDeleteAckResponse and reported with status
                                                    // 0. Any other status reaches ackCallback with a
                                                    // null response and that status.
                                                    if (response.status == 200) {
                                                        try {
                                                            ActionDeleteAckResponse actionDeleteAckResponse = null;
                                                            actionDeleteAckResponse = (ActionDeleteAckResponse) ApiInvoker.deserialize(response.response, "", ActionDeleteAckResponse.class);

                                                            if (ackCallback != null) {
                                                                ackCallback.onAckReceived(actionDeleteAckResponse, 0, response.requestID, errorResponse1);
                                                            }
                                                        } catch (ApiException e) {

                                                            throw e;
                                                        }
                                                    } else {
                                                        if (ackCallback != null) {
                                                            ackCallback.onAckReceived(null, response.status, response.requestID, errorResponse1);
                                                        }
                                                    }
                                                }
                                            }
                                    );
                                } catch (ApiException e) {

                                    throw e;
                                }
                            } else if (response.status == 200) {
                                // A direct 200 skips the link step: the body is already the
                                // acknowledgement, and requestSentCallback is not called on this
                                // path.
                                try {
                                    ActionDeleteAckResponse actionDeleteAckResponse = null;
                                    actionDeleteAckResponse = (ActionDeleteAckResponse) ApiInvoker.deserialize(response.response, "", ActionDeleteAckResponse.class);

                                    if (ackCallback != null) {
                                        ackCallback.onAckReceived(actionDeleteAckResponse, 0, response.requestID, errorResponse);
                                    }
                                } catch (ApiException e) {

                                    throw e;
                                }
                            }
                        }   // onResponse()
                    }   // new ApiResponseCallback()
            );
        } catch (ApiException e) {

            throw e;
        }

        // Only identifies the request; success or failure is reported through the callbacks.
        return requestID;
    }

    /**
     *
     * <pre>
     *     Get action data.
     * </pre>
     *
     * @param tenantID                             Tenant id.
     * @param siteID                               Site id.
     * @param meshID                               Mesh id.
     * @param deviceID                             Device id.

     * @param actionGetRequest                         Action get request.
     * @param requestSentCallback                   Call back for when the request is sent to the server.
     * @param ackCallback                           Call back for the acknowledgement responses.
     * @return                                      Request ID.
     * @throws ApiException                         Api Exception.
     */
    public int get(
            String tenantID,
            String siteID,
            String meshID,
            String deviceID,

            String meshType,

            String applicationCode,
            Integer multiple,
            Integer repeats,

            ActionGetRequest actionGetRequest,

            RequestSentCallback requestSentCallback,
            ActionGetActionAckResponseCallback ackCallback) throws ApiException {

        // Unlike delete, getActionStatus and setAction, this signature takes meshType before
        // applicationCode. Callers copying argument order from the other methods still compile,
        // but the two strings end up exchanged.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String cncServerUrl = Config.getCNCServerUrl();

        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/action/messages/get".replaceAll("\\{format\\}","json");

        // Same escaping as in delete, but the path ends in messages/get. Each ID must be non-null.
        path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantID.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteID.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshID.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceID.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // As in delete, each optional parameter is sent only when non-null, and a meshType of
        // exactly "null" is omitted.
        if (meshType != null && !"null".equals(meshType.toString())) {
            queryParams.put("mesh_type", meshType.toString());
        }

        if (multiple != null && !"null".equals(multiple.toString())) {
            queryParams.put("multiple", multiple.toString());
        }

        if (repeats != null && !"null".equals(repeats.toString())) {
            queryParams.put("repeats", repeats.toString());
        }

        // The application code goes in a custom header, not the path or the query, and is added
        // even when null.
        headerParams.put("CsrmeshApplicationCode", applicationCode);

        // Produces the same Accept value as delete, application/vnd.csrmesh.vd08r16+json.
        String acceptHeader = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
        headerParams.put("Accept", acceptHeader);


        String finalAcceptHeader = acceptHeader;

        final boolean ack = queryParams != null && queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        final boolean ackSpecified = queryParams != null && queryParams.get("ack") != null;
        final Boolean multipleFlag;

        // multiple of 2 or more sets the flag given to ResponseLinkHandler. A multiple of 2 gives
        // true, while null or 1 give false.
        if (multiple == null || multiple.intValue() <= 1) {
            multipleFlag = false;
        } else {
            multipleFlag = true;
        }

        Integer requestID = -1;

        try {
            // Sent as POST with actionGetRequest as the body, even though this is a get message.
            requestID = apiInvoker.invokeAPI (
                    cncServerUrl,
                    path,
                    "POST",
                    queryParams,
                    actionGetRequest,
                    headerParams,
                    finalAcceptHeader,
                    new ApiInvoker.ApiResponseCallback() {

                        @Override
                        public void onResponse (ApiInvoker.ApiResponse response) throws ApiException {

                            // The deserialized ErrorResponse, or null, is attached to whichever
                            // callback fires.
                            ErrorResponse errorResponse = null;

                            if (response.errResponse != null) {
                                errorResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                            }

                            // Failure statuses such as 400 or 500 reach only requestSentCallback,
                            // carrying the real status.
                            if (response.status != 200 && response.status != 202) {
                                if (requestSentCallback != null) {
                                    requestSentCallback.onRequestSent(response.status, response.requestID, errorResponse);
                                }
                            } else if (ackSpecified && !ack) {
                                if (requestSentCallback != null) {
                                    requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
                                }
                            } else if (response.status == 202) {
                                if (requestSentCallback != null) {
                                    requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
                                }

                                try {
                                    ResponseLink responseLink = null;
                                    // The 202 body must deserialize as a ResponseLink; otherwise
                                    // the ApiException escapes this callback.
                                    responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);

                                    // Final copy so the nested callback below can capture the
                                    // error object.
                                    final ErrorResponse errorResponse1 = errorResponse;
                                    // Follows the link with this method's headers, Accept value
                                    // and multipleFlag. The requestID of the original reply is
                                    // passed along.
                                    ResponseLinkHandler.getInstance().responseWithApiClient (
                                            apiInvoker,
                                            cncServerUrl,
                                            finalAcceptHeader,
                                            headerParams,
                                            multipleFlag,
                                            responseLink,
                                            response.requestID,
                                            new ApiInvoker.ApiResponseCallback() {

                                                @Override
                                                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {

                                                    // A 200 follow-up is parsed as
                                                    // ActionGetActionAckResponse and reported with
                                                    // status 0. Other statuses give ackCallback a null
                                                    // payload plus that status.
                                                    if (response.status == 200) {
                                                        try {
                                                            ActionGetActionAckResponse actionGetActionAckResponse = null;
                                                            actionGetActionAckResponse = (ActionGetActionAckResponse) ApiInvoker.deserialize(response.response, "", ActionGetActionAckResponse.class);

                                                            if (ackCallback != null) {
                                                                ackCallback.onAckReceived(actionGetActionAckResponse, 0, response.requestID, errorResponse1);
                                                            }
                                                        } catch (ApiException e) {

                                                            throw e;
                                                        }
                                                    } else {
                                                        if (ackCallback != null) {
                                                            ackCallback.onAckReceived(null, response.status, response.requestID, errorResponse1);
                                                        }
                                                    }
                                                }
                                            }
                                    );
                                } catch (ApiException e) {

                                    throw e;
                                }
                            } else if (response.status == 200) {
                                // An immediate 200 carries the ActionGetActionAckResponse
                                // directly; only ackCallback is notified.
                                try {
                                    ActionGetActionAckResponse actionGetActionAckResponse = null;
                                    actionGetActionAckResponse = (ActionGetActionAckResponse) ApiInvoker.deserialize(response.response, "", ActionGetActionAckResponse.class);

                                    if (ackCallback != null) {
                                        ackCallback.onAckReceived(actionGetActionAckResponse, 0, response.requestID, errorResponse);
                                    }
                                } catch (ApiException e) {

                                    throw e;
                                }
                            }
                        }   // onResponse()
                    }   // new ApiResponseCallback()
            );
        } catch (ApiException e) {

            throw e;
        }

        // The ID from invokeAPI; results arrive through the callbacks.
        return requestID;
    }

    /**
     *
     * <pre>
     *     Get action status.
     * </pre>
     *
     * @param tenantID                             Tenant id.
     * @param siteID                               Site id.
     * @param meshID                               Mesh id.
     * @param deviceID                             Device id.
     * @param requestSentCallback                   Call back for when the request is sent to the server.
     * @param ackCallback                           Call back for the acknowledgement responses.
     * @return                                      Request ID.
     * @throws ApiException                         Api Exception.
     */
    public int getActionStatus(
            String tenantID,
            String siteID,
            String meshID,
            String deviceID,

            String applicationCode,

            String meshType,
            Integer multiple,
            Integer repeats,

            RequestSentCallback requestSentCallback,
            ActionActionStatusResponseCallback ackCallback) throws ApiException {

        // Takes no request body object; the device and the query parameters fully describe the
        // message.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String cncServerUrl = Config.getCNCServerUrl();

        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/action/messages/get_action_status".replaceAll("\\{format\\}","json");

        // Path ends in messages/get_action_status and takes the same four escaped IDs.
        path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantID.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteID.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshID.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceID.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // Optional parameters follow the same null rules as the other three methods.
        if (meshType != null && !"null".equals(meshType.toString())) {
            queryParams.put("mesh_type", meshType.toString());
        }

        if (multiple != null && !"null".equals(multiple.toString())) {
            queryParams.put("multiple", multiple.toString());
        }

        if (repeats != null && !"null".equals(repeats.toString())) {
            queryParams.put("repeats", repeats.toString());
        }

        // Header set here even though this method sends no body.
        headerParams.put("CsrmeshApplicationCode", applicationCode);

        // The Accept header is still stored in headerParams, although the separate Accept argument
        // passed below is an empty string.
        String acceptHeader = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
        headerParams.put("Accept", acceptHeader);


        final boolean ack = queryParams != null && queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        final boolean ackSpecified = queryParams != null && queryParams.get("ack") != null;
        final Boolean multipleFlag;

        // Same rule: multipleFlag is true only for multiple of 2 or more.
        if (multiple == null || multiple.intValue() <= 1) {
            multipleFlag = false;
        } else {
            multipleFlag = true;
        }

        Integer requestID = -1;

        try {

            // Unlike the other three methods, this is a GET with a null body, and an empty string
            // takes the place of the Accept value.
            requestID = apiInvoker.invokeAPI (
                    cncServerUrl,
                    path,
                    "GET",
                    queryParams,
                    null,
                    headerParams,
                    "",
                    new ApiInvoker.ApiResponseCallback() {

                        @Override
                        public void onResponse (ApiInvoker.ApiResponse response) throws ApiException {

                            // Any error body is deserialized up front and reused by every callback
                            // below.
                            ErrorResponse errorResponse = null;

                            if (response.errResponse != null) {
                                errorResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                            }

                            // Statuses other than 200 and 202 go only to requestSentCallback, with
                            // that status.
                            if (response.status != 200 && response.status != 202) {
                                if (requestSentCallback != null) {
                                    requestSentCallback.onRequestSent(response.status, response.requestID, errorResponse);
                                }
                            } else if (ackSpecified && !ack) {
                                if (requestSentCallback != null) {
                                    requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
                                }
                            } else if (response.status == 202) {
                                // On 202, requestSentCallback receives 0 before the link is
                                // followed.
                                if (requestSentCallback != null) {
                                    requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
                                }

                                try {
                                    ResponseLink responseLink = null;
                                    // The link is read from the 202 body; a parse failure throws
                                    // out of onResponse.
                                    responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);

                                    // Final copy needed for capture by the inner anonymous
                                    // callback.
                                    final ErrorResponse errorResponse1 = errorResponse;
                                    // The follow-up also gets an empty Accept argument here,
                                    // matching the original GET, while headerParams still carries
                                    // the Accept header.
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

                                                    // A 200 follow-up becomes an
                                                    // ActionActionStatusResponse with status 0; any
                                                    // other status gives null and that status.
                                                    if (response.status == 200) {
                                                        try {
                                                            ActionActionStatusResponse actionActionStatusResponse = null;
                                                            actionActionStatusResponse = (ActionActionStatusResponse) ApiInvoker.deserialize(response.response, "", ActionActionStatusResponse.class);

                                                            if (ackCallback != null) {
                                                                ackCallback.onAckReceived(actionActionStatusResponse, 0, response.requestID, errorResponse1);
                                                            }
                                                        } catch (ApiException e) {

                                                            throw e;
                                                        }
                                                    } else {
                                                        if (ackCallback != null) {
                                                            ackCallback.onAckReceived(null, response.status, response.requestID, errorResponse1);
                                                        }
                                                    }
                                                }
                                            }
                                    );
                                } catch (ApiException e) {

                                    throw e;
                                }
                            } else if (response.status == 200) {
                                // A direct 200 is parsed as the status response at once;
                                // requestSentCallback is not called.
                                try {
                                    ActionActionStatusResponse actionActionStatusResponse = null;
                                    actionActionStatusResponse = (ActionActionStatusResponse) ApiInvoker.deserialize(response.response, "", ActionActionStatusResponse.class);

                                    if (ackCallback != null) {
                                        ackCallback.onAckReceived(actionActionStatusResponse, 0, response.requestID, errorResponse);
                                    }
                                } catch (ApiException e) {

                                    throw e;
                                }
                            }
                        }   // onResponse()
                    }   // new ApiResponseCallback()
            );
        } catch (ApiException e) {

            throw e;
        }

        // Returns the invokeAPI ID; the status itself arrives only through ackCallback.
        return requestID;
    }

    /**
     *
     * <pre>
     *     Set action data.
     * </pre>
     *
     * @param tenantID                             Tenant id.
     * @param siteID                               Site id.
     * @param meshID                               Mesh id.
     * @param deviceID                             Device id.
     * @param actionSetActionRequest               Action set request.
     * @param requestSentCallback                   Call back for when the request is sent to the server.
     * @param ackCallback                           Call back for the acknowledgement responses.
     * @return                                      Request ID.
     * @throws ApiException                         Api Exception.
     */
    public int setAction(
            String tenantID,
            String siteID,
            String meshID,
            String deviceID,

            String applicationCode,

            String meshType,
            Integer multiple,
            Integer repeats,

            ActionSetActionRequest actionSetActionRequest,

            RequestSentCallback requestSentCallback,
            ActionSetActionAckResponseCallback ackCallback) throws ApiException {

        // Same flow as delete, but it posts an ActionSetActionRequest and acknowledges with
        // ActionSetActionAckResponse.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String cncServerUrl = Config.getCNCServerUrl();

        // create path and map variables
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/action/messages/set_action".replaceAll("\\{format\\}","json");

        // Path ends in messages/set_action. Null IDs throw before any request is made.
        path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantID.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteID.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshID.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceID.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        if (meshType != null && !"null".equals(meshType.toString())) {
            queryParams.put("mesh_type", meshType.toString());
        }

        if (multiple != null && !"null".equals(multiple.toString())) {
            queryParams.put("multiple", multiple.toString());
        }

        if (repeats != null && !"null".equals(repeats.toString())) {
            queryParams.put("repeats", repeats.toString());
        }

        // Application code header, added even when null.
        headerParams.put("CsrmeshApplicationCode", applicationCode);

        // Resolves to application/vnd.csrmesh.vd08r16+json, as in the other POST methods.
        String acceptHeader = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
        headerParams.put("Accept", acceptHeader);


        String finalAcceptHeader = acceptHeader;

        final boolean ack = queryParams != null && queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        final boolean ackSpecified = queryParams != null && queryParams.get("ack") != null;
        final Boolean multipleFlag;

        // For multiple=4 the flag is true; for null, 0 or 1 it is false.
        if (multiple == null || multiple.intValue() <= 1) {
            multipleFlag = false;
        } else {
            multipleFlag = true;
        }

        Integer requestID = -1;

        try {
            // POST with actionSetActionRequest as the JSON body, and the resolved Accept value
            // passed as its own argument.
            requestID = apiInvoker.invokeAPI (
                    cncServerUrl,
                    path,
                    "POST",
                    queryParams,
                    actionSetActionRequest,
                    headerParams,
                    finalAcceptHeader,
                    new ApiInvoker.ApiResponseCallback() {

                        @Override
                        public void onResponse (ApiInvoker.ApiResponse response) throws ApiException {

                            // Null unless the reply carried an error body.
                            ErrorResponse errorResponse = null;

                            if (response.errResponse != null) {
                                errorResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                            }

                            // Statuses other than 200 and 202 reach only requestSentCallback,
                            // carrying that status, and never ackCallback.
                            if (response.status != 200 && response.status != 202) {
                                if (requestSentCallback != null) {
                                    requestSentCallback.onRequestSent(response.status, response.requestID, errorResponse);
                                }
                            } else if (ackSpecified && !ack) {
                                if (requestSentCallback != null) {
                                    requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
                                }
                            } else if (response.status == 202) {
                                // On 202 the sent notice with status 0 comes first, and the
                                // acknowledgement follows through the link.
                                if (requestSentCallback != null) {
                                    requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
                                }

                                try {
                                    // Parsed in a single step, without the null pre-assignment
                                    // used elsewhere; the behaviour is the same.
                                    ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);

                                    // Copied so the nested callback can capture a final reference.
                                    final ErrorResponse errorResponse1 = errorResponse;
                                    // The link follow-up reuses the same invoker, URL, Accept
                                    // value, headers and multipleFlag.
                                    ResponseLinkHandler.getInstance().responseWithApiClient(
                                            apiInvoker,
                                            cncServerUrl,
                                            finalAcceptHeader,
                                            headerParams,
                                            multipleFlag,
                                            responseLink,
                                            response.requestID,
                                            new ApiInvoker.ApiResponseCallback() {

                                                @Override
                                                public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {

                                                    // A 200 follow-up gives an
                                                    // ActionSetActionAckResponse with status 0;
                                                    // otherwise ackCallback receives null and the
                                                    // follow-up status.
                                                    if (response.status == 200) {
                                                        try {
                                                            ActionSetActionAckResponse actionSetActionAckResponse = null;
                                                            actionSetActionAckResponse = (ActionSetActionAckResponse) ApiInvoker.deserialize(response.response, "", ActionSetActionAckResponse.class);

                                                            if (ackCallback != null) {
                                                                ackCallback.onAckReceived(actionSetActionAckResponse, 0, response.requestID, errorResponse1);
                                                            }
                                                        } catch (ApiException e) {

                                                            throw e;
                                                        }
                                                    } else {
                                                        if (ackCallback != null) {
                                                            ackCallback.onAckReceived(null, response.status, response.requestID, errorResponse1);
                                                        }
                                                    }
                                                }
                                            }
                                    );
                                } catch (ApiException e) {

                                    throw e;
                                }
                            } else if (response.status == 200) {
                                // A direct 200 delivers the set acknowledgement immediately, and
                                // requestSentCallback is not called.
                                try {
                                    ActionSetActionAckResponse actionSetActionAckResponse = null;
                                    actionSetActionAckResponse = (ActionSetActionAckResponse) ApiInvoker.deserialize(response.response, "", ActionSetActionAckResponse.class);

                                    if (ackCallback != null) {
                                        ackCallback.onAckReceived(actionSetActionAckResponse, 0, response.requestID, errorResponse);
                                    }
                                } catch (ApiException e) {

                                    throw e;
                                }
                            }
                        }   // onResponse()
                    }   // new ApiResponseCallback()
            );
        } catch (ApiException e) {

            throw e;
        }

        // The request ID from invokeAPI, forwarded on to the callbacks as response.requestID.
        return requestID;
    }
}
