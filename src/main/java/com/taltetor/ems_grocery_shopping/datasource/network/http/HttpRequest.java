/*
 * Wraps one HttpURLConnection, which is opened in the constructor and configured directly by each
 * setter. Headers and the body are also copied into strings that are used only by toString. If the
 * URL is malformed or the connection cannot be opened, urlConnection stays null: the setters then
 * only record values, and execute returns a response flagged as a communication error. Callers set
 * headers, then the body, then call execute.
 */
package com.taltetor.ems_grocery_shopping.datasource.network.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
    private HttpURLConnection urlConnection = null;
    /**
     * 30000 ms, so 30 seconds; this is applied only as the connect timeout.
     */
    public final static int connectionTimeOutMilliseconds = 30000;

    public enum Type {
        GET,
        POST,
        PUT
    }

    /**
     * Stays empty when opening the connection fails, because it is assigned only after
     * openConnection succeeds.
     */
    private String method = "";
    /**
     * Log-only record of headers, appended as name=value text.
     */
    private String header = "";
    private String body = "";
    private String urlAsString;

    public HttpRequest(Type type, String resource) {
        URL url;
        try {
            urlAsString = resource;
            url = new URL(resource);
            urlConnection = (HttpURLConnection) url.openConnection();
            switch (type) {
                case GET:
                    method = "GET";
                    urlConnection.setRequestMethod("GET");
                    break;
                case POST:
                    method = "POST";
                    urlConnection.setRequestMethod("POST");
                    break;
                case PUT:
                    method = "PUT";
                    urlConnection.setRequestMethod("PUT");
                    break;
            }
            urlConnection.setConnectTimeout(connectionTimeOutMilliseconds);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Building the HttpResponse reads the response code, which is the step that actually sends the
     * request.
     */
    public HttpResponse execute() {
        return new HttpResponse(urlConnection);
    }

    /**
     * The body is recorded even without a connection so toString can show it. setDoOutput must be
     * set before getOutputStream, and the bytes use the platform default charset.
     */
    public void setBody(String body) {
        this.body = body;
        if (urlConnection == null) {
            return;
        }
        try {
            urlConnection.setDoOutput(true);
            OutputStream os = urlConnection.getOutputStream();
            os.write(body.getBytes());
        } catch (IOException iox) {
            iox.printStackTrace();
        }
    }

    /**
     * Fixed-length streaming only takes effect if it is set before the body is written.
     */
    public void setContentLength(int contentLength) {
        if (urlConnection != null) {
            urlConnection.setFixedLengthStreamingMode(contentLength);
        }
    }

    public void setContentType(String contentType) {
        if (urlConnection != null) {
            urlConnection.setRequestProperty("Content-Type", contentType);
        }
    }

    public void setHeader(String name, String value) {
        header += String.format("%s=%s", name, value);
        if (urlConnection != null) {
            urlConnection.setRequestProperty(name, value);
        }
    }

    @Override
    public String toString() {
        if (urlConnection != null) {
            return String.format("Making %s request to url %s\r\n%s %s", method, urlAsString, header, body);
        }
        return super.toString();
    }
}
