/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** An HTTP client: sends its request, with the header fields set on it, to a URL. */
public class HttpContext {

    private final HttpHeader header = new HttpHeader(null);
    private String responseBody;

    public void setRequestHeader(String name, String value) {
        header.addField(name, value);
    }

    public HttpHeader getHeader() {
        return header;
    }

    /** Sends a GET request; the response status. */
    public int get(String url) throws IOException {
        return send("GET", url, null, null);
    }

    /** Sends a POST request with the body; the response status. */
    public int post(String url, String body, String contentType) throws IOException {
        return send("POST", url, body.getBytes(StandardCharsets.UTF_8), contentType);
    }

    public String getResponseBody() {
        return responseBody;
    }

    private int send(String method, String url, byte[] body, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        for (String name : header.getFieldNames()) {
            connection.setRequestProperty(name, header.getFieldValue(name));
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            responseBody = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return status;
    }
}
