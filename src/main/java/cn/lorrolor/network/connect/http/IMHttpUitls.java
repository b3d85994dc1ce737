/*
 * Provides a singleton HTTP POST helper. doPost delegates to xnPost, which returns a map with the
 * body under "10" for an HTTP 200 response. On an exception the map holds the exception message
 * under "20", and for any other status code it is empty. The body is sent either as raw JSON or as
 * form-encoded pairs, chosen by the "action" entry in params.
 */
package cn.lorrolor.network.connect.http;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP的调用类
 */
public class IMHttpUitls {

    /**
     * 单例对象
     */
    private static class XNHttpUitlsFactory {
        /**
         * Holder idiom: the instance is created when getInstance first touches this class, and JVM
         * class initialisation makes that thread-safe.
         */
        private static IMHttpUitls instance = new IMHttpUitls();
    }

    /**
     * 单例模式实现的方法
     */
    public Object readResolve() {
        // Returns the shared instance instead of this object.
        return getInstance();
    }

    /**
     * 构造方法私有化
     */
    private IMHttpUitls() {
    }

    /**
     * 获取IMHttpUitls的实例
     */
    public static IMHttpUitls getInstance() {
        return XNHttpUitlsFactory.instance;
    }

    public Map<String, String> doPost(String url, Map<String, String> params, Map<String, String> head) {
        return xnPost(url, params, head);
    }

    /**
     * HTTP的POST请求
     * @param url 请求地址
     * @param params 请求参数
     * @param head 请求头
     * @return 结果，"10"为响应内容，"20"为异常信息
     */
    private Map<String, String> xnPost(String url, Map<String, String> params, Map<String, String> head) {
        StringBuilder param = new StringBuilder();
        HttpURLConnection con = null;
        StringBuilder xnHttp = new StringBuilder();
        Map<String, String> result = new HashMap<String, String>();
        OutputStreamWriter osw = null;
        BufferedReader in = null;
        try {
            // The connection type is chosen by the URL prefix, and https URLs are cast to
            // HttpsURLConnection.
            if (url.startsWith("http:")) {
                URL realUrl = new URL(url);
                con = (HttpURLConnection) realUrl.openConnection();

            } else if (url.startsWith("https:")) {
                URL realUrl = new URL(url);
                con = (HttpsURLConnection) realUrl.openConnection();
            }
            // The connect timeout is 10 s and the read timeout is 15 s.
            con.setRequestMethod("POST");
            con.setConnectTimeout(10000);
            con.setReadTimeout(15000);
            con.setUseCaches(true);

            con.setInstanceFollowRedirects(true);
            // A json action sends JSON; other params go as a form body, labelled so.
            con.setRequestProperty("Content-Type", params != null && !"json".equals(params.get("action"))
                    ? "application/x-www-form-urlencoded" : "application/json");
            // Custom headers are applied after Content-Type, so a header with that key replaces
            // it.
            if (null != head && 0 != head.size()) {
                for (Map.Entry<String, String> entry : head.entrySet()) {
                    con.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            con.setDoOutput(true);
            con.connect();
            // 获取URLConnection对象对应的输出流
            osw = new OutputStreamWriter(con.getOutputStream(), "utf-8");
            // 发送请求参数
            if (params != null) {
                // In json mode only the "param" string is written. The "action" entry itself is
                // not sent.
                if ("json".equals(params.get("action"))) {
                    osw.write(params.get("param"));
                } else {
                    // Form mode writes every entry, including action, as key=urlencoded(value)&.
                    // For example, {a:"x y"} gives "a=x+y&".
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        param.append(entry.getKey()).append("=")
                                .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"))
                                .append("&");
                    }
                    // Removes the trailing "&". An empty map makes this deleteCharAt(-1), which
                    // throws and is reported under "20".
                    param.deleteCharAt(param.length() - 1);
                    osw.write(param.toString());
                }
            }
            // flush输出流的缓冲
            osw.flush();
            // 定义BufferedReader输入流来读取URL的响应
            if (con.getResponseCode() != 200) {
                // A non-200 status returns an empty map, and the finally block still closes the
                // writer and the connection.
                return result;
            }

            in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));

            // Reads one character at a time, decoded as UTF-8 by the reader.
            int line;
            while ((line = in.read()) != -1) {
                xnHttp.append((char) line);
            }
            result.put("10", xnHttp.toString());
        } catch (Exception e) {

            e.printStackTrace();
            // getLocalizedMessage can be null, so "20" may be present with a null value.
            result.put("20", e.getLocalizedMessage());
        } finally {
            // Each close is wrapped separately, so one failing close does not skip the others or
            // the disconnect.
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {

                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {

                con.disconnect();
            }
        }
        return result;
    }
}
