package com.calterex.internal.mesh.client.impl;

import android.util.Log;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ResponseLink;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fetches the outcome of a request the cloud accepted with 202. The 202 body (a ResponseLink)
 * names a status URL; it is fetched with GET after Config.getMinWaitingTimeAckResponse() seconds,
 * then again every Config.getRetryInterval() milliseconds while the answer is still pending or the
 * server fails (5xx), at most Config.getMaxRetryAttempts() more times.
 *
 * A 200 answer whose status is not Pending is the outcome: it is handed to the callback and
 * polling ends. When several devices are expected to answer (multiple), each changed Pending
 * answer is handed on as well, so partial acknowledgements arrive as they come in. Any other
 * status ends polling and is handed on as it is. When the attempts run out, the callback gets
 * status 408 (no final answer) or the last server failure.
 *
 * The status URL must lie on the server the request was sent to: a path is taken relative to
 * that server's URL, and a full URL naming another server is refused.
 */
public class ResponseLinkHandler {

    private static final String TAG = "ResponseLinkHandler";

    static final int STATUS_NO_FINAL_ANSWER = 408;

    private static final ResponseLinkHandler INSTANCE = new ResponseLinkHandler();

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ResponseLinkHandler-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private ResponseLinkHandler() {
    }

    public static ResponseLinkHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Starts fetching the outcome of an accepted request and returns at once.
     *
     * @param apiInvoker   Invoker that sent the request.
     * @param host         Server URL the request was sent to.
     * @param accept       Accept header for the status requests; empty keeps the one in headerParams.
     * @param headerParams Headers of the original request.
     * @param multiple     True when several answers are expected.
     * @param responseLink Body of the 202 answer.
     * @param requestID    Request ID the outcome is reported with.
     * @param callback     Receives the outcome.
     * @throws ApiException when the 202 answer names no usable status URL.
     */
    public void responseWithApiClient(ApiInvoker apiInvoker, String host, String accept,
                                      Map<String, String> headerParams, Boolean multiple,
                                      ResponseLink responseLink, Integer requestID,
                                      ApiInvoker.ApiResponseCallback callback) throws ApiException {
        if (responseLink == null || responseLink.getStatusUrl() == null || responseLink.getStatusUrl().trim().length() == 0) {
            throw new ApiException(502, "Accepted answer without a status URL (request " + requestID + ")");
        }
        URL url = resolve(apiInvoker, host, responseLink.getStatusUrl().trim());

        Map<String, String> headers = new HashMap<String, String>();
        if (headerParams != null) {
            headers.putAll(headerParams);
        }
        if (accept != null && accept.length() > 0) {
            headers.put("Accept", accept);
        }

        Poll poll = new Poll(apiInvoker, host, headers, multiple != null && multiple.booleanValue(), url, requestID, callback);
        scheduler.schedule(poll, Math.max(0, valueOf(Config.getMinWaitingTimeAckResponse())), TimeUnit.SECONDS);
    }

    private static int valueOf(Integer i) {
        return i == null ? 0 : i.intValue();
    }

    /**
     * The URL of a status link: a full URL on the same server as host, or a path below host. A
     * path that already starts with host's base path is taken from the server root.
     */
    static URL resolve(ApiInvoker apiInvoker, String host, String statusUrl) throws ApiException {
        URL base = apiInvoker.buildUrl(host, "", null);
        String lower = statusUrl.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            URL url;
            try {
                url = new URL(statusUrl);
            } catch (MalformedURLException e) {
                throw new ApiException(502, "Invalid status URL " + statusUrl, e);
            }
            if (!url.getProtocol().equals(base.getProtocol())
                    || !url.getHost().equalsIgnoreCase(base.getHost())
                    || effectivePort(url) != effectivePort(base)) {
                throw new ApiException(502, "Status URL " + statusUrl + " is not on the server " + host);
            }
            return url;
        }
        String path = statusUrl.startsWith("/") ? statusUrl : "/" + statusUrl;
        String basePath = base.getPath();
        if (basePath.endsWith("/")) {
            basePath = basePath.substring(0, basePath.length() - 1);
        }
        if (basePath.length() > 0 && (path.equals(basePath) || path.startsWith(basePath + "/"))) {
            String root = base.getProtocol() + "://" + base.getAuthority();
            return apiInvoker.buildUrl(root, path, null);
        }
        return apiInvoker.buildUrl(host.endsWith("/") ? host.substring(0, host.length() - 1) : host, path, null);
    }

    private static int effectivePort(URL url) {
        return url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
    }

    /**
     * The polling of one accepted request.
     */
    private class Poll implements Runnable {
        private final ApiInvoker apiInvoker;
        private final String host;
        private final Map<String, String> headers;
        private final boolean multiple;
        private final Integer requestID;
        private final ApiInvoker.ApiResponseCallback callback;
        private URL url;
        private int attempts = 0;
        private String lastDelivered = null;

        Poll(ApiInvoker apiInvoker, String host, Map<String, String> headers, boolean multiple, URL url,
             Integer requestID, ApiInvoker.ApiResponseCallback callback) {
            this.apiInvoker = apiInvoker;
            this.host = host;
            this.headers = headers;
            this.multiple = multiple;
            this.url = url;
            this.requestID = requestID;
            this.callback = callback;
        }

        @Override
        public void run() {
            attempts++;
            ApiInvoker.ApiResponse r = apiInvoker.get(url, headers, requestID);

            if (r.status == 200) {
                ResponseLink head = readHead(r.response);
                if (head != null && head.getStatus() == ResponseLink.StatusEnum.Pending) {
                    if (multiple && r.response != null && !r.response.equals(lastDelivered)) {
                        lastDelivered = r.response;
                        apiInvoker.deliver(callback, r);
                    }
                    if (follow(head)) {
                        again(null);
                    }
                } else {
                    apiInvoker.deliver(callback, r);
                }
            } else if (r.status == 202) {
                if (follow(readHead(r.response))) {
                    again(null);
                }
            } else if (r.status >= 500) {
                again(r);
            } else {
                apiInvoker.deliver(callback, r);
            }
        }

        /**
         * Takes up a new status URL when the answer names one; false (after telling the callback)
         * when that URL cannot be used.
         */
        private boolean follow(ResponseLink head) {
            if (head == null || head.getStatusUrl() == null || head.getStatusUrl().trim().length() == 0) {
                return true;
            }
            try {
                url = resolve(apiInvoker, host, head.getStatusUrl().trim());
                return true;
            } catch (ApiException e) {
                Log.w(TAG, e.getMessage());
                apiInvoker.deliver(callback, new ApiInvoker.ApiResponse(e.getCode(), requestID, null,
                        ApiInvoker.errorBody(e.getCode(), null, e.getMessage())));
                return false;
            }
        }

        /**
         * Polls again after the retry interval, or ends with the given failure (or 408) when the
         * attempts are used up.
         */
        private void again(ApiInvoker.ApiResponse failure) {
            if (attempts <= valueOf(Config.getMaxRetryAttempts())) {
                scheduler.schedule(this, Math.max(0, valueOf(Config.getRetryInterval())), TimeUnit.MILLISECONDS);
                return;
            }
            if (failure == null) {
                failure = new ApiInvoker.ApiResponse(STATUS_NO_FINAL_ANSWER, requestID, null,
                        ApiInvoker.errorBody(STATUS_NO_FINAL_ANSWER, null, "No final answer after " + attempts + " status requests"));
            }
            apiInvoker.deliver(callback, failure);
        }

        private ResponseLink readHead(String body) {
            try {
                return (ResponseLink) ApiInvoker.deserialize(body, "", ResponseLink.class);
            } catch (ApiException e) {
                return null;
            }
        }
    }
}
