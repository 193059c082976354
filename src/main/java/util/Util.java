/*
 * Holds two HTTP helpers. doMultiPartDataPost blocks while it writes a hand-built
 * multipart/form-data body over HttpURLConnection, and returns the raw response bytes in an
 * HttpResult. postForm sends a url-encoded form asynchronously with OkHttp and reports the reply's
 * code and message to a Handler under a what value the caller picks.
 */
package util;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class Util {

    /**
     * 以 multipart/form-data 方式提交表单，files 可以为 null
     */
    public static HttpResult doMultiPartDataPost(String url, Map<String, String> params, Map<String, File> files) throws IOException {
        // A random UUID serves as the part boundary, making it unlikely to appear inside any field
        // value or file.
        String boundary = UUID.randomUUID().toString();
        String lineEnd = "\r\n";
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        con.setDoInput(true);
        // Has to be set before getOutputStream so the connection accepts a request body.
        con.setDoOutput(true);
        con.setUseCaches(false);
        con.setRequestMethod("POST");
        con.setRequestProperty("Connection", "Keep-Alive");
        con.setRequestProperty("Charset", "UTF-8");
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        DataOutputStream out = new DataOutputStream(con.getOutputStream());
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                StringBuilder sb = new StringBuilder();
                // Each text part is the boundary line, its headers, a blank line and the value,
                // with every line ending in CRLF; a null value is sent as an empty field.
                sb.append("--").append(boundary).append(lineEnd);
                sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(lineEnd);
                sb.append("Content-Type: text/plain; charset=UTF-8").append(lineEnd);
                sb.append(lineEnd);
                sb.append(entry.getValue() == null ? "" : entry.getValue()).append(lineEnd);
                out.write(sb.toString().getBytes("UTF-8"));
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                StringBuilder sb = new StringBuilder();
                sb.append("--").append(boundary).append(lineEnd);
                sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                        .append("\"; filename=\"").append(entry.getValue().getName()).append("\"").append(lineEnd);
                sb.append("Content-Type: application/octet-stream").append(lineEnd);
                sb.append(lineEnd);
                out.write(sb.toString().getBytes("UTF-8"));
                // The file bytes are copied in 4096-byte chunks right after the part headers, then
                // a CRLF ends the part.
                InputStream is = new FileInputStream(entry.getValue());
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                is.close();
                out.write(lineEnd.getBytes("UTF-8"));
            }
        }
        // The closing delimiter adds two trailing dashes to mark that no part follows.
        out.write(("--" + boundary + "--" + lineEnd).getBytes("UTF-8"));
        out.flush();
        out.close();

        HttpResult result = new HttpResult();
        // This sends the request and waits for the reply, limited by the 10 second timeouts.
        int code = con.getResponseCode();
        // A status of 400 or higher is read from the error stream, which can be null, in which
        // case data stays an empty array.
        InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
        }
        result.data = bos.toByteArray();
        con.disconnect();
        return result;
    }

    /**
     * 以表单方式 POST，结果发给 handler：what 原样带回，arg1 为 code(网络错误时为 -1)，obj 为提示信息
     */
    public static void postForm(String url, FormEncodingBuilder builder, final Handler handler, final int what) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        // The callbacks run on OkHttp's worker thread; only the message goes to handler, so the
        // caller's handling runs on the handler's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message msg = Message.obtain();
                msg.what = what;
                // -1 in arg1 marks a network failure for every caller.
                msg.arg1 = -1;
                msg.obj = "网络错误，检测网络是否正常";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String str = response.body().string();
                JSONObject jsonObject = JSON.parseObject(str);
                Message msg = Message.obtain();
                msg.what = what;
                // The code arrives as a string and is parsed for arg1, so a reply code of "0"
                // gives arg1 0; a missing or non-numeric code makes parseInt throw.
                msg.arg1 = Integer.parseInt(jsonObject.getString("code"));
                msg.obj = jsonObject.getString("message");
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Keeps the response body as bytes so the caller picks the charset when decoding with
     * getResponseString.
     */
    public static class HttpResult {
        private byte[] data;

        public String getResponseString(String charset) throws IOException {
            return new String(data, charset);
        }
    }
}
