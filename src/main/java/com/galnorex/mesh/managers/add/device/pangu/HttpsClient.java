/*
 * Sends one HTTP request through HttpURLConnection and returns the status code and body as an
 * HttpResult. The body is read only for status 200. Any other status or an IOException yields an
 * empty HttpResult with code 0 and a null result, and httpsRequest extends that to any exception.
 * The class also provides a TrustManager array and a HostnameVerifier that pass every check to the
 * platform's default trust manager and hostname verifier.
 */
package com.galnorex.mesh.managers.add.device.pangu;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsClient {

    private  static final String TAG = "HttpsClient";
    private static final int CONNECT_TIME_OUT = 15000;
    private static final int READ_TIME_OUT = 15000;

    /**
     * Both platform objects are captured once at class load; the checks below read them at call
     * time.
     */
    private static final X509TrustManager PLATFORM_TRUST_MANAGER = platformTrustManager();
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Initialising the factory with a null KeyStore makes it use the system default trust store;
     * the first X509TrustManager is returned, or null if none exists or initialisation throws.
     */
    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Without a platform trust manager, every client and server check fails with
            // CertificateException instead of passing.
            if (PLATFORM_TRUST_MANAGER == null) {
                throw new CertificateException("No trust manager available");
            }
            PLATFORM_TRUST_MANAGER.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (PLATFORM_TRUST_MANAGER == null) {
                throw new CertificateException("No trust manager available");
            }
            PLATFORM_TRUST_MANAGER.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return PLATFORM_TRUST_MANAGER == null ? new X509Certificate[0] : PLATFORM_TRUST_MANAGER.getAcceptedIssuers();
        }
    }};

    public static final HostnameVerifier NOT_VERYFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Returns false when there is no platform verifier; otherwise the platform's answer is
            // used unchanged.
            return PLATFORM_VERIFIER != null && PLATFORM_VERIFIER.verify(hostname, session);
        }
    };

    public static HttpResult httpRequest(String urlStr, String method, String json) {

        HttpURLConnection conn = null;
        try { // 获得连接
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            conn.setDoInput(true);
            // The method is set whether or not a body is sent. The method must be set before
            // getOutputStream.
            conn.setRequestMethod(method);
            // Output is enabled only for a non-empty body, so null or "" sends no body.
            if (json != null && json.length() > 0) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                // getBytes() uses the platform default charset.
                out.write(json.toString().getBytes());
                out.flush();
                out.close();
            }
            conn.connect();
            // Any status other than 200, including other 2xx codes such as 201 or 204, falls
            // through to the empty result.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "httpRequest: 成功");
                InputStream inStream = conn.getInputStream();
                byte[] data = new byte[512];
                int len = 0;
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                // The body is copied in 512-byte chunks until read returns -1.
                while ((len = inStream.read(data)) != -1) {
                    result.write(data, 0, len);
                }
                inStream.close();
                result.flush();
                HttpResult httpResult = new HttpResult(code, result.toByteArray());
                result.close();
                return httpResult;
            } else {
                Log.e(TAG, "httpRequest: 失败");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection is released on every path, including after the successful return.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return new HttpResult();
    }


    // json: 如果存在body,则传body，否则为null
    public static HttpResult httpsRequest(String urlStr, String method, String json) {

        try {
            // Catching Exception here also covers failures httpRequest does not catch, such as a
            // ClassCastException when the URL scheme does not open an HttpURLConnection.
            return httpRequest(urlStr, method, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HttpResult();
    }
}
