/*
 * Sends a provisioning PIN as a form-encoded HTTPS POST and returns the response body as one
 * string. The connection uses the app's SSL socket factory, 5-second connect and read timeouts,
 * and no caching. A null result covers a non-200 status, an empty body, a malformed URL and any
 * I/O error; the errors are only printed. Once the connection is opened, the finally block
 * disconnects it whether the method returns or fails.
 */
package com.brisarix.urmet;

import com.brisarix.utils.AppHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class GetSipUser {

    public String PostRequest(String pincode) {
        System.out.println("pincode received");
        Map map = new HashMap();
        map.put("Provisioning_PIN", pincode);
         String urlString = com.galnorex.mesh.net.ServerSettings.url("https://provision.example:9876/gallus_mk3.php");

        HttpsURLConnection httpConn = null;
        StringBuffer tempParams = new StringBuffer();
        try {
            URL url = new URL(urlString);
            httpConn = (HttpsURLConnection) url.openConnection();
            httpConn.setSSLSocketFactory(AppHelper.INSTANCE.getSSLSocketFactory());
            httpConn.setRequestMethod("POST");    //设置请求方式（GET/POST）
            httpConn.setConnectTimeout(5000);   //设置连接超时时间
            httpConn.setReadTimeout(5000);      //设置读取超时时间
            httpConn.setDoInput(true);      //打开输入流，以便从服务器获取数据
            httpConn.setDoOutput(true);     //打开输出流，以便向服务器提交数据
            httpConn.setUseCaches(false);   //使用Post方式不能使用缓存
            //参数获取
            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                String key = (String) entry.getKey();
                if (entry.getValue() == null) continue;
                String value = (String) entry.getValue();

                tempParams.append(key);
                tempParams.append("=");
                tempParams.append(URLEncoder.encode(value, "UTF-8"));
                tempParams.append("&");
            }

            OutputStream out = httpConn.getOutputStream();

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));

            // The trailing '&' from the loop is cut before writing, so PIN "1234" is sent as
            // "Provisioning_PIN=1234". Closing the writer flushes the body before the response is
            // requested.
            writer.write(tempParams.deleteCharAt(tempParams.length() - 1).toString());
            writer.close();

            httpConn.connect();

            // Only status 200 is read; any other code returns null without reading the body.
            if (httpConn.getResponseCode() == 200) {
                InputStream in = httpConn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer response = new StringBuffer();
                String len;
                while((len = reader.readLine()) != null){
                    // Each line is appended without its line terminator, so a multi-line body
                    // comes back as one joined string.
                    response.append(len);
                }
                reader.close();
                // An empty body is reported as null, the same as a failure.
                if(response.toString() == null || "".equals(response.toString())){
                    return null;
                }

                System.out.println("request success");

                return response.toString();
            } else {
               return null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }


        return null;
    }
}
