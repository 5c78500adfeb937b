package com.calterex.internal.mesh.client.impl;

import android.util.Log;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTTP transport of the mesh REST client. One shared instance sends every request: it builds the
 * URL from the server URL the caller passes (Config holds it; no server is named here), the path
 * and the query, adds the default and per-request headers, writes the body as JSON and sends the
 * request on a background thread. invokeAPI returns a request ID at once; the answer arrives
 * through the ApiResponseCallback on that background thread, tagged with the same ID.
 */
public class ApiInvoker {

    private static final String TAG = "ApiInvoker";

    /** Used as the status of a request that got no HTTP answer at all (the Swagger convention). */
    static final int STATUS_NO_ANSWER = 500;

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static final ApiInvoker INSTANCE = new ApiInvoker();

    /**
     * Unknown keys are skipped when reading, because every answer also carries keys that have no
     * setter (modelname, messagename) or that a model does not declare. Null values are left out
     * when writing, as every model getter asks for.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private final Map<String, String> defaultHeaderMap = new ConcurrentHashMap<String, String>();
    private final AtomicInteger lastRequestId = new AtomicInteger(0);
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ApiInvoker-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * The outcome of one request. For a 2xx answer the body is in response; for any other status
     * the body is in errResponse, as an ErrorResponse JSON object that carries the status code.
     */
    public static class ApiResponse {
        public int status;
        public Integer requestID;
        public String response;
        public String errResponse;

        public ApiResponse(int status, Integer requestID, String response, String errResponse) {
            this.status = status;
            this.requestID = requestID;
            this.response = response;
            this.errResponse = errResponse;
        }
    }

    /**
     * Receives the outcome of a request. An ApiException thrown here is logged by the invoker.
     */
    public interface ApiResponseCallback {
        void onResponse(ApiResponse response) throws ApiException;
    }

    private ApiInvoker() {
    }

    public static ApiInvoker getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a header to every request sent after this call. A null value removes the header.
     */
    public void addDefaultHeader(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            defaultHeaderMap.remove(key);
        } else {
            defaultHeaderMap.put(key, value);
        }
    }

    /**
     * Escapes a path or query value for a URL; spaces become %20.
     */
    public String escapeString(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Reads JSON into an object of the given class. A containerType of "list" or "array" reads a
     * JSON array into a List of that class; any other value (the callers pass "" or the type name)
     * reads one object. A null or blank text gives null.
     */
    public static Object deserialize(String json, String containerType, Class cls) throws ApiException {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            if ("list".equalsIgnoreCase(containerType) || "array".equalsIgnoreCase(containerType)) {
                return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, cls));
            }
            return MAPPER.readValue(json, cls);
        } catch (IOException e) {
            throw new ApiException(STATUS_NO_ANSWER, "Cannot read " + cls.getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Writes an object as JSON.
     */
    public static String serialize(Object obj) throws ApiException {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (IOException e) {
            throw new ApiException(STATUS_NO_ANSWER, "Cannot write " + obj.getClass().getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Sends one request in the background.
     *
     * @param host         Server URL (scheme, host, optional port and base path).
     * @param path         Path below the server URL, already escaped.
     * @param method       GET, POST, PUT or DELETE.
     * @param queryParams  Query values; null values are skipped.
     * @param body         Request body, written as JSON; null for none.
     * @param headerParams Headers of this request; they override the default headers.
     * @param contentType  Content type of the body; empty means application/json.
     * @param callback     Receives the outcome; may be null.
     * @return the request ID, which the outcome carries too.
     * @throws ApiException when the URL or the body cannot be built.
     */
    public Integer invokeAPI(String host, String path, String method, Map<String, String> queryParams,
                             Object body, Map<String, String> headerParams, String contentType,
                             final ApiResponseCallback callback) throws ApiException {
        final String httpMethod = method == null ? "GET" : method.toUpperCase();
        if (!"GET".equals(httpMethod) && !"POST".equals(httpMethod) && !"PUT".equals(httpMethod)
                && !"DELETE".equals(httpMethod)) {
            throw new ApiException(405, "Unsupported HTTP method " + method);
        }
        final URL url = buildUrl(host, path, queryParams);
        final String payload = body == null ? null : serialize(body);
        final String bodyType = (contentType == null || contentType.length() == 0) ? "application/json" : contentType;
        final Map<String, String> headers = mergeHeaders(headerParams);
        final Integer requestID = lastRequestId.incrementAndGet();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                deliver(callback, execute(url, httpMethod, payload, bodyType, headers, requestID));
            }
        });
        return requestID;
    }

    /**
     * Sends a GET at once on the calling thread; used to fetch the outcome of an accepted request.
     */
    ApiResponse get(URL url, Map<String, String> headerParams, Integer requestID) {
        return execute(url, "GET", null, null, mergeHeaders(headerParams), requestID);
    }

    /**
     * Hands an outcome to a callback, logging what the callback throws.
     */
    void deliver(ApiResponseCallback callback, ApiResponse response) {
        if (callback == null) {
            return;
        }
        try {
            callback.onResponse(response);
        } catch (ApiException e) {
            Log.e(TAG, "Request " + response.requestID + ": " + e.getMessage());
        } catch (RuntimeException e) {
            Log.e(TAG, "Request " + response.requestID + ": callback failed", e);
        }
    }

    /**
     * Joins the server URL, the path and the escaped query.
     */
    URL buildUrl(String host, String path, Map<String, String> queryParams) throws ApiException {
        StringBuilder b = new StringBuilder();
        b.append(host == null ? "" : host);
        if (path != null) {
            b.append(path);
        }
        if (queryParams != null) {
            boolean first = b.indexOf("?") < 0;
            for (Map.Entry<String, String> e : queryParams.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                b.append(first ? '?' : '&');
                first = false;
                b.append(escapeString(e.getKey())).append('=').append(escapeString(e.getValue()));
            }
        }
        try {
            URL url = new URL(b.toString());
            String protocol = url.getProtocol();
            if (!"http".equals(protocol) && !"https".equals(protocol)) {
                throw new ApiException(400, "Not an HTTP URL: " + b);
            }
            if (url.getHost() == null || url.getHost().length() == 0) {
                throw new ApiException(400, "No server host in " + b);
            }
            return url;
        } catch (MalformedURLException e) {
            throw new ApiException(400, "Invalid URL " + b + ": " + e.getMessage(), e);
        }
    }

    private Map<String, String> mergeHeaders(Map<String, String> headerParams) {
        Map<String, String> headers = new LinkedHashMap<String, String>(defaultHeaderMap);
        if (headerParams != null) {
            for (Map.Entry<String, String> e : headerParams.entrySet()) {
                if (e.getKey() == null) {
                    continue;
                }
                if (e.getValue() == null) {
                    headers.remove(e.getKey());
                } else {
                    headers.put(e.getKey(), e.getValue());
                }
            }
        }
        return headers;
    }

    private ApiResponse execute(URL url, String method, String payload, String contentType,
                                Map<String, String> headers, Integer requestID) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setRequestMethod(method);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            if (payload != null) {
                byte[] data = payload.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }

            int status = conn.getResponseCode();
            if (status >= 200 && status < 300) {
                return new ApiResponse(status, requestID, readAll(conn.getInputStream()), null);
            }
            String text = readAll(conn.getErrorStream());
            return new ApiResponse(status, requestID, null, errorBody(status, text, conn.getResponseMessage()));
        } catch (IOException e) {
            Log.w(TAG, "Request " + requestID + " to " + url + " failed: " + e);
            return new ApiResponse(STATUS_NO_ANSWER, requestID, null, errorBody(STATUS_NO_ANSWER, null, e.toString()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The error body passed on for a failed request: the server's JSON error object with its
     * status_code filled in from the HTTP status when missing, or else an ErrorResponse made of
     * the HTTP status and the server's text (or the reason when there is none).
     */
    static String errorBody(int status, String text, String reason) {
        if (text != null && text.trim().length() > 0) {
            try {
                JsonNode node = MAPPER.readTree(text);
                if (node != null && node.isObject()) {
                    ObjectNode obj = (ObjectNode) node;
                    if (!obj.hasNonNull("status_code")) {
                        obj.put("status_code", status);
                    }
                    return MAPPER.writeValueAsString(obj);
                }
            } catch (IOException e) {
                // Not JSON: the text becomes the message below.
            }
        }
        ErrorResponse error = new ErrorResponse();
        error.setStatusCode(status);
        error.setMessage(text != null && text.trim().length() > 0 ? text.trim() : reason);
        try {
            return MAPPER.writeValueAsString(error);
        } catch (IOException e) {
            return "{\"status_code\":" + status + "}";
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
