/*
 * Builds one shared Retrofit client whose OkHttp stack signs each request and prints a one-line
 * status log, then hands out the generated RxJavaRequestApi. getAPI runs init on its first call,
 * and resetBaseUrl runs it again, so the static retrofit and api fields are replaced in place. A
 * request first passes through LogInterceptor, which adds timestamp and MD5 signature headers,
 * then through the Stetho network interceptor to the server. Responses are converted by a Gson
 * instance whose Date adapters accept several text formats, and getJsonRB and getFormRB build
 * request bodies for callers.
 */
package com.galnorex.mesh.net;

import android.content.Context;
import android.util.Pair;

import com.ayzn.netlib.retrofit.utils.MD5Util;
import com.calterex.csrmeshdemo2.App;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkApi {
    private static boolean debug = true;
    private static boolean isinit = false;
    private static Context ctx;

    private static final String TAG = "AWAPI";
    private static Retrofit retrofit;
    private static RxJavaRequestApi api;

    /**
     * Rebuilds the whole client on every call. LogInterceptor is an application interceptor and
     * Stetho a network interceptor, so Stetho sees the request after the signature headers have
     * been added.
     */
    public static void init() {
        ctx = App.get();

        //OkHttp builder
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        //add stetho
        httpClientBuilder.addNetworkInterceptor(new StethoInterceptor());

        //log interceptor
        httpClientBuilder.addInterceptor(new LogInterceptor());

        //set timeout
        httpClientBuilder.connectTimeout(15, TimeUnit.SECONDS);
        // Connect, read and write each get their own 15-second limit.
        httpClientBuilder.readTimeout(15, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(15, TimeUnit.SECONDS);


        /**
         * Applications Default baseUrl
         */
        String BaseUrl = "";

            // The base URL is whatever ServerSettings.url returns for this argument, and
            // Retrofit.Builder rejects a string that is not a valid HTTP URL.
            BaseUrl = ServerSettings.url("http://lighting.example/");


        //build http client
        OkHttpClient httpClient = httpClientBuilder
                .retryOnConnectionFailure(true)
                .build();
        //create retrofit
        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(BaseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//支持observable
                .addConverterFactory(GsonConverterFactory.create(createMatchServerJsonParse()))//支持gson
                .build();

        // This instance is only reachable through getAPI, and a caller holding an older instance
        // keeps the base URL it was built with.
        api = retrofit.create(RxJavaRequestApi.class);


    }


    /**
     * The flag is set only after init returns, so a failing init leaves it false and the next call
     * tries again.
     */
    public static RxJavaRequestApi getAPI() {
        if (!isinit) {
            init();
            isinit = true;
        }
        return api;
    }

    /**
     * 修改baseurl之后要更新请求对象
     */
    public static void resetBaseUrl() {
        // Refreshes retrofit and api so that a changed base URL takes effect, but callers still
        // have to fetch the new object through getAPI.
        init();
    }

    public static RequestBody getJsonRB(String jsonString) {
        // The string is sent as-is with a UTF-8 JSON content type, and nothing checks that it is
        // valid JSON.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        return RequestBody.create(JSON, jsonString);
    }

    /**
     * Fields are added in list order, and a repeated key becomes a repeated form field. A null
     * list throws NullPointerException in the loop.
     */
    public static RequestBody getFormRB(ArrayList<Pair<String, String>> entrys) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Pair<String, String> entry : entrys) {
            builder.add(entry.first, entry.second);
        }
        return builder.build();
    }

    private static Gson createMatchServerJsonParse() {
        //最终返回的解析类：GSON
        GsonBuilder gsonBuilder = new GsonBuilder();
        //解析时间类型的
        //我们项目中的api的时间是这种格式：yyyy-MM-dd HH:mm:ss，所以我们写这里就得按着
        // 各家服务器的实际情况来
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The second formatter has the same pattern but US locale, so text the default-locale
        // formatter cannot parse gets a second try.
        final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // A null Date gives a null element. The shared formatter is synchronized because
        // SimpleDateFormat keeps mutable state between calls.
        JsonSerializer<Date> ser = new JsonSerializer<Date>() {
            @Override
            public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                if (src == null) {
                    return null;
                }
                synchronized (simpleDateFormat) {
                    return new JsonPrimitive(simpleDateFormat.format(src));
                }
            }
        };

        // Parsing tries default-locale "yyyy-MM-dd HH:mm:ss", then the US-locale copy, then ISO
        // 8601 such as "yyyy-MM-ddTHH:mm:ssZ". The first success wins, and if all three fail the
        // field becomes null instead of an error.
        JsonDeserializer<Date> deser = new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                // An empty string maps to null before any formatter is tried.
                if (json == null || json.getAsString().length() == 0) {
                    return null;
                }
                try {
                    synchronized (simpleDateFormat) {
                        return simpleDateFormat.parse(json.getAsString());
                    }
                } catch (ParseException e) {
                }
                try {
                    synchronized (simpleDateFormat2) {
                        return simpleDateFormat2.parse(json.getAsString());
                    }
                } catch (ParseException e) {

                }
                try {
                    return ISO8601Utils.parse(json.getAsString(), new ParsePosition(0));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        // Serializer and deserializer are registered separately under the same Date type, so one
        // handles writing and the other reading.
        gsonBuilder.registerTypeAdapter(Date.class, ser);
        gsonBuilder.registerTypeAdapter(Date.class, deser);

        //最终返回的RxJava+Retrofit最终解析类：GSON
        return gsonBuilder.create();
    }


    /**
     * Adds the signing headers and prints timing and status per call. It never alters the
     * response.
     */
    private static class LogInterceptor implements Interceptor {
        private static final Charset UTF8 = Charset.forName("UTF-8");

        public LogInterceptor() {
        }

        private String address;


        /**
         * Copies at most the first 16 bytes, so the caller's buffer is not consumed, then decodes
         * them as UTF-8. A control character other than whitespace, for example a leading zero
         * byte, makes it false, and "hello" gives true. An EOFException while reading also returns
         * false.
         */
        private boolean isPlaintext(Buffer buffer) {
            try {
                Buffer prefix = new Buffer();
                long byteCount = buffer.size() < 16 ? buffer.size() : 16;
                buffer.copyTo(prefix, 0, byteCount);
                for (int i = 0; i < 16; i++) {
                    if (prefix.exhausted()) {
                        break;
                    }
                    int codePoint = prefix.readUtf8CodePoint();
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false;
                    }
                }
                return true;
            } catch (EOFException e) {
                return false;
            }
        }


        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Random random = new Random();
            // A random id labels the log line, and nothing guarantees it is unique.
            int rspId = random.nextInt();
            StringBuilder info = new StringBuilder("");

            String method = request.method();
            //走签名
            boolean bp = method.equals("POST");
            String body = "";
            // Only a POST body is read into the signature. Every other method signs an empty
            // string.
            if (bp) {
                Buffer requestBuffer = new Buffer();
                request.body().writeTo(requestBuffer);
                body = requestBuffer.readUtf8();
            }
            //增加签名
            long time = System.currentTimeMillis();
            // The signature is the MD5 of the body, "||" and the millisecond time. A POST of
            // {"a":1} at time 1000 signs {"a":1}||1000, and a GET at the same time signs ||1000.
            String sign = MD5Util.md5(body + "||" + time);

            // addHeader appends, so any existing header with the same name stays alongside the new
            // one. The token header is always sent empty.
            Request.Builder builder = request
                    .newBuilder()
                    .addHeader("signure_type", "md5")
                    .addHeader("timestamp", time + "")
                    .addHeader("signure", sign)
                    .addHeader("token", "");

            request = builder.build();

            long t1 = System.nanoTime();
            Response response;
            response = chain.proceed(request);
            long t2 = System.nanoTime();
            // The measured time covers chain.proceed, which includes Stetho and the server round
            // trip.
            long timeMilliS = TimeUnit.NANOSECONDS.toMillis(t2 - t1);
            info.append("rspId:").append(" " + rspId + " ");

            ResponseBody responseBody = response.body();
            response.isSuccessful();
            responseBody.contentLength();

            String respText = response.message();
            // A 200 reply taking 15 ms with message OK logs "rspId: 42 [200 , 15ms , OK]  ". With
            // an empty message it logs "[200 , 15ms]".
            info.append("[")
                    .append(response.code())
                    .append(" , ")
                    .append(timeMilliS + "ms")
                    .append(respText.isEmpty() ? "]" : " , " + respText + "]  ");
            BufferedSource source = responseBody.source();
            // Loads the entire body into the source's buffer so that isPlaintext can peek at it,
            // while the body stays unread for the caller's converter.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                contentType.charset(charset);
            }
            // only log responses whose body looks like text
            if (!isPlaintext(buffer)) {
                // For a non-text body the line is built but not printed.
                return response;
            }
            String info2 = info.toString();
            // Only the status summary is printed, never the body or headers.
            System.out.println(info2);

            return response;

        }
    }

}
