/*
 * Reads the result of one HttpURLConnection. The constructor immediately asks for the status code
 * and content length, which sends the request and waits for it. A null connection or an
 * IOException at that point sets comError. The body is then read once, either as bytes or as a
 * string: a 200 response is read from the input stream, and any other status from the error
 * stream. Both reads disconnect afterwards, so only one of them works per response.
 */
package com.taltetor.ems_grocery_shopping.datasource.network.http;

import com.taltetor.ems_grocery_shopping.utility.StringUtility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class HttpResponse {
    private HttpURLConnection urlConnection;
    /**
     * -1 means no status was received.
     */
    private int statusCode = -1;
    /**
     * Taken from the Content-Length header, which the connection reports as -1 when it is unknown.
     */
    private int contentLength = 0;
    private boolean comError = false;

    public HttpResponse(HttpURLConnection urlConnection) {
        if (urlConnection == null) {
            this.comError = true;
        } else {
            try {
                this.urlConnection = urlConnection;
                this.statusCode = urlConnection.getResponseCode();
                this.contentLength = urlConnection.getContentLength();
            } catch (IOException exception) {
                comError = true;
                exception.printStackTrace();
            }
        }
    }

    /**
     * Returns null on a communication error or when opening the stream throws. Only a 200 response
     * with gzip content encoding is inflated.
     */
    private InputStream getContentAsInputStream() {
        InputStream inputStream = null;
        if (!comError) {
            try {
                if (statusCode == 200) {
                    if ("gzip".equals(urlConnection.getContentEncoding())) {
                        inputStream = new BufferedInputStream(new GZIPInputStream(urlConnection.getInputStream()));
                    } else {
                        inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    }
                } else {
                    inputStream = new BufferedInputStream(urlConnection.getErrorStream());
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return inputStream;
    }

    @SuppressWarnings("WeakerAccess")
    public byte[] getContentAsByteArray() {
        byte[] bytes = null;
        if (!comError) {
            try {
                if (contentLength > 0) {
                    InputStream inputStream = getContentAsInputStream();
                    if (inputStream != null && statusCode == 200 && "gzip".equals(urlConnection.getContentEncoding())) {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(contentLength);
                        byte[] buffer = new byte[contentLength];
                        int count;
                        while ((count = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, count);
                        }
                        bytes = outputStream.toByteArray();
                    } else if (inputStream != null) {
                        bytes = new byte[contentLength];
                        int bytesRead = 0;
                        boolean done = false;
                        while (!done && (bytesRead < contentLength)) {
                            int count = inputStream.read(bytes, bytesRead, contentLength - bytesRead);
                            if (count > 0) {
                                bytesRead += count;
                            } else {
                                done = true;
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            // Disconnects only when there was no communication error, since the connection may be
            // null in that case.
            urlConnection.disconnect();
        }
        return bytes;
    }

    /**
     * Does not depend on Content-Length, so it also reads bodies whose length is unknown. It
     * returns the placeholder JSON when there was a communication error or no stream could be
     * opened.
     */
    public String getContentAsString() {
        String temp = "{error:\"comerror\"}";
        if (!comError) {
            try {
                InputStream inputStream = getContentAsInputStream();
                if (inputStream != null) {
                    temp = StringUtility.convertInputStreamToString(inputStream);
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            urlConnection.disconnect();
        }
        return temp;
    }

    public int getContentLength() {
        return contentLength;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
