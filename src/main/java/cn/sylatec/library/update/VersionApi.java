/*
 * Builds the version-check request from device and app details and posts it as a form-encoded
 * body. It returns the reply body as one string, or null on any failure. The server base address
 * comes from the happycase.server system property when it is set.
 */
package cn.sylatec.library.update;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

class VersionApi {

    static String requestVersionInfo(Context context) {
        // The keys are the form field names sent to the server, and AppInfo may supply empty
        // strings for the code, channel and version. A null value makes buildQueryString throw,
        // which httpPost catches and turns into a null result.
        Map<String, String> map = new HashMap<>();
        map.put("mc", AppInfo.getDeviceId(context));
        map.put("ac", AppInfo.getAppCode(context));
        map.put("vs", Build.VERSION.RELEASE);
        map.put("vc", AppInfo.getVersionName(context));
        map.put("hardName", Build.MODEL);
        map.put("deviceName", "");
        map.put("bv", "2013");
        map.put("channel", AppInfo.getChannel(context));
        return httpPost(System.getProperty("happycase.server", "https://updates.example") + "/api/v2/check-version", map);
    }

    /**
     * Logs and returns null when connecting, writing or reading fails. This includes HTTP error
     * statuses, which make getInputStream throw.
     */
    private static String httpPost(String url, Map<String, String> params) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        BufferedReader br = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            // The body is written only when there are parameters.
            if (params != null && !params.isEmpty()) {
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(buildQueryString(params));
                writer.flush();
                writer.close();
                outputStream.close();
            }
            in = urlConnection.getInputStream();
            // Only a gzip Content-Encoding is unwrapped; any other encoding is read as sent.
            String encoding = urlConnection.getContentEncoding();
            if (encoding != null && !"".equals(encoding)) {
                if (encoding.equals("gzip")) {
                    in = new GZIPInputStream(in);
                }
            }
            // The reader uses the platform default charset, and readLine drops line breaks, so a
            // multi-line reply is joined into one line that JSON still parses the same way.
            br = new BufferedReader(new InputStreamReader(in));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            return result.toString();
        } catch (Exception e) {
            Log.e("AppUpdateChecker", "http post error", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Joins URL-encoded key=value pairs with &. For example, {vs=9, vc=1.0} gives vs=9&vc=1.0,
     * with the pairs in HashMap iteration order. encode throws on a null key or value.
     */
    private static String buildQueryString(Map<String, String> vars) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : vars.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
