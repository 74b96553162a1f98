/*
 * Sends HTTP requests with HttpURLConnection and reads the whole response as UTF-8 text. Each
 * public entry point only decides the request bytes and content type: JSON text, URL-encoded
 * pairs, or a multipart entity first written to memory. All of them end in call. An IOException
 * anywhere gives null, and that includes an error status, because getInputStream throws on it.
 */
package com.zenrivik.apos;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Makes one blocking HTTP call (from a background thread) and returns the response body, or null
 * when the call fails. POST sends the given body; GET sends none.
 */
public class ServiceHandler {

    public static final int GET = 1;
    public static final int POST = 2;

    /**
     * Used for both the connect and the read timeout, so a server that does not answer makes the
     * call end with null after 30 seconds in either phase.
     */
    private static final int TIMEOUT_MS = 30000;

    public String makeServiceCall(String url, int method) {
        return makeServiceCall(url, method, null);
    }

    /** Sends body as JSON text; a null body makes an empty request. */
    public String makeServiceCall(String url, int method, String body) {
        return call(url, method, "application/json; charset=UTF-8",
                body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the pairs as a form; null pairs make an empty request. */
    public String makeServiceCallNew(String url, int method, List<NameValuePair> params) {
        return call(url, method, "application/x-www-form-urlencoded",
                params == null ? null : URLEncodedUtils.format(params, "UTF-8").getBytes(StandardCharsets.UTF_8));
    }

    public String makeServiceCallNew2(String url, int method, MultipartEntity entity) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            entity.writeTo(out);
            // The whole entity is held in memory before it is sent. Its own content type carries
            // the multipart boundary, so the receiver can split the parts.
            return call(url, method, entity.getContentType().getValue(), out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    private String call(String url, int method, String contentType, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Only POST writes a body. Any other method value, GET included, keeps the
            // connection's default GET and ignores both body and contentType.
            if (method == POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                if (body != null) {
                    out.write(body);
                }
                // The output stream is opened and closed even for a null body, so a POST without
                // data still goes out, with empty content.
                out.close();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                response.write(buffer, 0, length);
            }
            in.close();
            // The bytes are decoded once, after all of them have arrived, so a multi-byte UTF-8
            // character split across two reads stays whole.
            return response.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on success and on failure. It is skipped only when the URL could not even be
            // opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
